/*
 * Filters rows against the node's filter conditions: the constructor keeps each non-empty
 * condition as a Match pairing a FilterMatch with its field, and match accepts a row only when
 * every Match accepts that row's field value as text.
 */
package com.zalredex.core.biz.loader;

import com.zalredex.analysis.entity.FilterMatch;
import com.zalredex.core.entity.DataLoaderConfig;
import com.zalredex.util.Util;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DataLoaderCalcFilterUtil {

    private List<Match> matchList;

    private class Match {
        private FilterMatch match;
        private String field;
        public Match(FilterMatch match, String field) {
            this.match=match;
            this.field=field;
        }

        public boolean match(Map map){
            return this.match.match(Util.null2String(map.get(field)));
        }
    }

    public DataLoaderCalcFilterUtil(DataLoaderConfig node){
        matchList = node.getFilterCondition().stream().filter(d->d.isNotEmpty()).map(d->new Match(new FilterMatch(d.getFilterType(), d.getValue(), null), d.getField())).collect(Collectors.toList());
    }

    /**
     * With no non-empty conditions, allMatch returns true, so every row passes.
     */
    public boolean match(Map map){
        return matchList.stream().allMatch(match->match.match(map));
    }
}
