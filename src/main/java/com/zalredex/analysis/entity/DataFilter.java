/*
 * Chooses which zero-based row indexes, out of a given row count, pass a positional filter. The
 * mode comes from currentField and its parameter from value.
 */
package com.zalredex.analysis.entity;

import com.zalredex.util.Util;

import java.util.Set;
import java.util.TreeSet;

public class DataFilter {
    private String value;
    private String type;
    private String currentField;
    private String id;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCurrentField() {
        return currentField;
    }

    public void setCurrentField(String currentField) {
        this.currentField = currentField;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The result comes back in ascending order because it is a TreeSet, and a size of 0 gives an
     * empty set. currentField must be non-null, since switching on a null string throws.
     */
    public Set<Integer> match(int size) {
        Set<Integer> set = new TreeSet<>();
        int value = Util.getIntValue(this.value, 0);
        switch (currentField) {
            case "Before": {
                // Keeps the first N rows; for example, value "3" with size 5 gives {0,1,2}, and a
                // count above size is capped.
                value = Math.min(value,size);
                for (int i=0; i< value; i++) set.add(i);
                break;
            }
			case "Last": {
				// Keeps the last N rows; for example, value "2" with size 5 starts at 3 and gives
				// {3,4}.
				value = Math.max(0, size - value);
				for (int i = value; i < size; i++) set.add(i);
				break;
			}
            case "Odd": {
                // Odd means odd 1-based positions, so it keeps the even indexes: size 5 gives
                // {0,2,4}, and Even gives {1,3}.
                for (int i=0; i< size; i++) {
                    if(i%2 == 0) set.add(i);
                }
                break;
            }
            case "Even": {
                for (int i=0; i< size; i++) {
                    if(i%2 == 1) set.add(i);
                }
                break;
            }
            case "Designates": {
                // Lists 1-based positions and ranges separated by commas; for example, "1,3-4"
                // with size 5 gives {0,2,3}. Positions outside 1..size are dropped, and a range
                // such as "4-2" adds nothing.
                String[] values = this.value.split(",");
                for (String v: values) {
                    String[] vs = v.split("-");
                    int vi = Util.getIntValue(vs[0], 0);
                    if(vs.length ==1) {
                        if(vi <= size && vi > 0) {
                            set.add(vi - 1);
                        }
                    }
                    else {
                        int v2 = Util.getIntValue(vs[1], 0);
                        for (int i=vi; i<= v2; i++) {
                            if(i <= size && i >0)
                            set.add(i-1);
                        }
                    }
                }
                break;
            }
            default: {
                // Any other mode keeps every index.
                for (int i=0; i< size; i++) set.add(i);
                break;
            }
        }
        return set;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
