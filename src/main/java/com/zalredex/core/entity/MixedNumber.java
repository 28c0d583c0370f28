/*
 * Builds the sorted table of reduced proper fractions for mixed-number display once, when the
 * class initialises, and getInstance hands every caller that same list. Denominators 2 to 9 give
 * 27 entries, running from 1/9 up to 8/9.
 */
package com.zalredex.core.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带分数格式("# ?/?")用到的真分数表: 分母 2 到 9 的最简真分数, 按值升序.
 * Each entry holds "number" (BigDecimal value, 11 decimals) and "numberStr" (e.g. "1/3").
 */
public class MixedNumber {
    private static final MixedNumber instance = new MixedNumber();

    private final List<Map<String, Object>> mixedNumberMap = new ArrayList<>();

    private MixedNumber() {
        for (int q = 2; q <= 9; q++) {
            for (int p = 1; p < q; p++) {
                // Skips fractions that reduce, so 2/4 is dropped in favour of 1/2. gcd(2, 4) goes
                // 2,4 → 4,2 → 2,0 and returns 2.
                if (gcd(p, q) == 1) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("number", new BigDecimal(p).divide(new BigDecimal(q), 11, BigDecimal.ROUND_HALF_UP));
                    map.put("numberStr", p + "/" + q);
                    mixedNumberMap.add(map);
                }
            }
        }
        // Orders the entries by value, not by denominator, so 1/3 (0.33333333333) comes before 3/8
        // (0.37500000000). No two entries tie at 11 decimals.
        mixedNumberMap.sort((a, b) -> ((BigDecimal) a.get("number")).compareTo((BigDecimal) b.get("number")));
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    public static MixedNumber getInstance() {
        return instance;
    }

    public List<Map<String, Object>> getMixedNumberMap() {
        return mixedNumberMap;
    }
}
