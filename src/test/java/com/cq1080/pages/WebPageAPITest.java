/*
 * Drives the JSON page-management API: create and edit, listing with hidden pages left out, path
 * checks, the two fixed protocol pages, detail lookups and batch soft delete. Each answer is
 * checked through the code, msg and data fields of the body.
 */
package com.cq1080.pages;

import com.jayway.jsonpath.JsonPath;

import org.junit.jupiter.api.Test;

import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.nullValue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class WebPageAPITest extends PagesTestBase {

    /**
     * Creates a page titled 'T ' plus the path, asserts code 200 and returns the new id from
     * data.id.
     */
    private int create(String path) throws Exception {
        String body = postJson("/manage/page", "{\"title\":\"T " + path + "\",\"content\":\"<p>x</p>\",\"path\":\"" + path + "\"}")
            .andExpect(jsonPath("$.code").value(200))
            .andReturn().getResponse().getContentAsString();
        return JsonPath.read(body, "$.data.id");
    }

    @Test
    void listLeavesOutHiddenPagesAndFiltersByQuery() throws Exception {
        create("a");
        create("b");
        // The protocol page is hidden from the list, so only a and b count toward the size of 2.
        postJson("/manage/page/tos_page", "{\"title\":\"TOS\"}");
        mvc.perform(get("/manage/page"))
            .andExpect(jsonPath("$.data.content", hasSize(2)));
        // Filtering by path b leaves one page, whose title is 'T b'.
        mvc.perform(get("/manage/page").param("path", "b"))
            .andExpect(jsonPath("$.data.content", hasSize(1)))
            .andExpect(jsonPath("$.data.content[0].title").value("T b"));
    }

    @Test
    void createThenEdit() throws Exception {
        int id = create("about");
        // Sending the id updates the same row, and keeping its own path is not counted as a clash.
        postJson("/manage/page", "{\"id\":" + id + ",\"title\":\"New\",\"path\":\"about\"}")
            .andExpect(jsonPath("$.data.id").value(id))
            .andExpect(jsonPath("$.data.title").value("New"));
    }

    @Test
    void refusesEmptyAndUsedPath() throws Exception {
        create("used");
        // A page with no path is refused with one message, and a path already in use with another.
        postJson("/manage/page", "{\"title\":\"no path\"}")
            .andExpect(jsonPath("$.code").value(400))
            .andExpect(jsonPath("$.msg").value("请填写路径"));
        postJson("/manage/page", "{\"title\":\"again\",\"path\":\"used\"}")
            .andExpect(jsonPath("$.code").value(400))
            .andExpect(jsonPath("$.msg").value("该路径已存在"));
    }

    @Test
    void protocolPagesGetTheirPathAndAreHidden() throws Exception {
        // The sent path 'other' is replaced by the endpoint's own name, and the page is marked
        // hideInList.
        postJson("/manage/page/tos_page", "{\"title\":\"TOS\",\"path\":\"other\"}")
            .andExpect(jsonPath("$.data.path").value("tos_page"))
            .andExpect(jsonPath("$.data.hideInList").value(true));
        postJson("/manage/page/policy_page", "{\"title\":\"Policy\"}")
            .andExpect(jsonPath("$.data.path").value("policy_page"))
            .andExpect(jsonPath("$.data.hideInList").value(true));
    }

    @Test
    void detailByPathAndById() throws Exception {
        int id = create("detail");
        // The path lookup and the id lookup return the same page.
        mvc.perform(get("/manage/page/path/detail")).andExpect(jsonPath("$.data.id").value(id));
        mvc.perform(get("/manage/page/" + id)).andExpect(jsonPath("$.data.path").value("detail"));
    }

    @Test
    void deletedPagesNoLongerShow() throws Exception {
        int first = create("gone1");
        int second = create("gone2");
        int kept = create("kept");
        // ids is a single comma-separated parameter, e.g. '5,6', so two pages go in one call.
        mvc.perform(delete("/manage/page").param("ids", first + "," + second))
            .andExpect(jsonPath("$.code").value(200));
        // Only the kept page is still listed.
        mvc.perform(get("/manage/page"))
            .andExpect(jsonPath("$.data.content", hasSize(1)))
            .andExpect(jsonPath("$.data.content[0].id").value(kept));
        // Deleted pages are not found by id or by path: data is null rather than an error code.
        mvc.perform(get("/manage/page/" + first)).andExpect(jsonPath("$.data").value(nullValue()));
        mvc.perform(get("/manage/page/path/gone2")).andExpect(jsonPath("$.data").value(nullValue()));
    }
}
