/*
 * Stand-in for the shared framework's paging form, which is not to be had:
 * page (from 0) and size from the query, as a PageRequest.
 */
package com.cq1080.bean.form;

import lombok.Data;
import org.springframework.data.domain.PageRequest;

@Data
public class PageForm {

    private int page = 0;

    private int size = 10;

    public PageRequest pageRequest() {
        return PageRequest.of(page, size);
    }
}
