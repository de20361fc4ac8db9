package com.ralvanex.yam.util.search;

import com.ralvanex.yam.model.search.AbstractSearchRequest;

import java.util.ArrayList;
import java.util.List;

public final class SearchUtils {

    public static <T> List<T> makePage(AbstractSearchRequest request, List<T> fullList) {

        // Clamping both ends to the list size turns an out-of-range start into an empty page. With
        // size 25, start 20 and page 10, items 20 to 24 are returned.
        int fromIdx = Math.min(request.getStartIndex(), fullList.size());
        int toIdx = Math.min(request.getStartIndex() + request.getPageSize(), fullList.size());

        //we use an array list instead of the java.util.List.subList method because the returned list
        //is a view what will be a problem if used
        return new ArrayList<T>(fullList.subList(fromIdx, toIdx));
    }

    private SearchUtils() {
    }
    
}
