/*
 * Checks that pages saved through the JSON manage API render as HTML views: a general page by its
 * path, an unknown path as an error view with a message, and the two fixed protocol pages in their
 * own view.
 */
package com.cq1080.pages;

import org.junit.jupiter.api.Test;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

class PagesControllerTest extends PagesTestBase {

    @Test
    void pageShownByPath() throws Exception {
        // The page is created through the manage API, so the view shows exactly what that API
        // stored.
        postJson("/manage/page", "{\"title\":\"About us\",\"content\":\"<p>hello <b>all</b></p>\",\"path\":\"about\"}");
        // Both spellings are expected to reach the same page, with or without the .html suffix.
        for (String url : new String[] {"/pages/about", "/pages/about.html"}) {
            mvc.perform(get(url))
                .andExpect(view().name("WebPage"))
                .andExpect(content().string(containsString("<title>About us</title>")))
                .andExpect(content().string(containsString("<p>hello <b>all</b></p>")));
        }
    }

    @Test
    void unknownPathShowsError() throws Exception {
        mvc.perform(get("/pages/nothing"))
            .andExpect(view().name("WebPageError"))
            .andExpect(content().string(containsString("页面不存在")));
    }

    @Test
    void protocolPagesShowWhatWasSaved() throws Exception {
        // No path is sent: the tos_page and policy_page endpoints give the page its path.
        postJson("/manage/page/tos_page", "{\"title\":\"Terms\",\"content\":\"<p>terms text</p>\"}");
        postJson("/manage/page/policy_page", "{\"title\":\"Privacy\",\"content\":\"<p>privacy text</p>\"}");
        mvc.perform(get("/pages/tos_page"))
            .andExpect(view().name("ProtocolPage"))
            .andExpect(content().string(containsString("<p>terms text</p>")));
        // The .html suffix works for protocol pages too, and their title renders as an h1 heading.
        mvc.perform(get("/pages/policy_page.html"))
            .andExpect(view().name("ProtocolPage"))
            .andExpect(content().string(containsString("<h1>Privacy</h1>")));
    }
}
