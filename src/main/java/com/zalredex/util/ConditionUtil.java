/*
 * Builds the option list for a date-range search condition. Each option pairs a fixed code with
 * label text that CommonUtil.getHtmlLabelName looks up for the given language.
 */
package com.zalredex.util;

import com.zalredex.bus.util.CommonUtil;
import com.zalredex.core.entity.SearchConditionOption;

import java.util.ArrayList;
import java.util.List;

public class ConditionUtil {

    /**
     * Options come out in a fixed order: 0, which is the only one built with the extra true
     * argument, then 12, 1, 2, 3, then 7 only when has7 is set, then 4 and 5, then 8 only when
     * has8 is set, and 6 last. A new list is built on every call, so a caller may change it
     * freely.
     */
    public static List<SearchConditionOption> getDateSelectOption(int languageid, boolean has7, boolean has8){
        List<SearchConditionOption> options = new ArrayList<>();
        options.add(new SearchConditionOption("0",CommonUtil.getHtmlLabelName(332, languageid), true));
        options.add(new SearchConditionOption("12",CommonUtil.getHtmlLabelName(520866, languageid)));
        options.add(new SearchConditionOption("1",CommonUtil.getHtmlLabelName(15537, languageid)));
        options.add(new SearchConditionOption("2",CommonUtil.getHtmlLabelName(15539, languageid)));
        options.add(new SearchConditionOption("3",CommonUtil.getHtmlLabelName(15541, languageid)));
        if(has7){
            options.add(new SearchConditionOption("7",CommonUtil.getHtmlLabelName(27347, languageid)));
        }
        options.add(new SearchConditionOption("4",CommonUtil.getHtmlLabelName(21904, languageid)));
        options.add(new SearchConditionOption("5",CommonUtil.getHtmlLabelName(15384, languageid)));
        if(has8){
            options.add(new SearchConditionOption("8",CommonUtil.getHtmlLabelName(81716, languageid)));
        }
        options.add(new SearchConditionOption("6",CommonUtil.getHtmlLabelName(32530, languageid)));
        return options;
    }

}
