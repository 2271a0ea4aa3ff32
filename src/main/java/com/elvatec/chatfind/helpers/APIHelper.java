package com.elvatec.chatfind.helpers;

import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Reads the paging state of a list reply, so a list screen knows whether to ask for another page.
 * In both forms the caller asks for page + 1 while page != total and total != 0.
 */
public class APIHelper {

    /**
     * Headers of the older (PHP) API's paged replies: the current page (counted from 1), the number
     * of pages and the number of items over all pages.
     */
    public static final String HEADER_CURRENT_PAGE = "X-Pagination-Current-Page";
    public static final String HEADER_PAGE_COUNT = "X-Pagination-Page-Count";
    public static final String HEADER_TOTAL_COUNT = "X-Pagination-Total-Count";

    /**
     * Fields default to 0, and a total of 0 means no further page.
     */
    public static class PaginationData {
        /** The page this reply holds. */
        public int page;
        /** The page on which paging stops. */
        public int total;
        /** The number of items over all pages. */
        public int totalDataSize;
    }

    /**
     * Paging of an older-API (Retrofit 1) reply, from its X-Pagination headers. A missing header
     * counts as 0, so a reply without them ends the paging.
     */
    public static PaginationData getPaginationData(Response response) {
        PaginationData data = new PaginationData();
        if (response != null && response.getHeaders() != null) {
            for (Header header : response.getHeaders()) {
                // A header without a name is skipped instead of being compared.
                if (header.getName() == null) continue;
                // Names are compared ignoring case, as HTTP header names are case-insensitive.
                if (header.getName().equalsIgnoreCase(HEADER_CURRENT_PAGE)) {
                    data.page = parse(header.getValue());
                } else if (header.getName().equalsIgnoreCase(HEADER_PAGE_COUNT)) {
                    data.total = parse(header.getValue());
                } else if (header.getName().equalsIgnoreCase(HEADER_TOTAL_COUNT)) {
                    data.totalDataSize = parse(header.getValue());
                }
            }
        }
        return data;
    }

    /**
     * Paging of a page reply of the newer APIs, whose page number counts from 0. The next request
     * is page + 1, and paging stops at the last page's number (totalPages - 1); a reply with one
     * page or none gives total 0, which ends the paging too.
     */
    public static PaginationData getPaginationData(int number, int totalPages, int totalElements) {
        PaginationData data = new PaginationData();
        data.page = number;
        // For example, totalPages 5 gives total 4, the number of the last page. totalPages 0 or 1
        // gives 0.
        data.total = Math.max(totalPages - 1, 0);
        data.totalDataSize = totalElements;
        return data;
    }

    /**
     * A null, blank or non-numeric value, or one beyond int range, reads as 0 instead of throwing.
     */
    private static int parse(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
