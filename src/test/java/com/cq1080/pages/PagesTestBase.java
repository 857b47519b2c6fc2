/*
 * Gives every test class a booted application, MockMvc and a JSON POST helper. The page root's
 * parent is a new temporary folder, but the root itself is not created here.
 */
package com.cq1080.pages;

import com.cq1080.pages.datasouce.repository.WebPageRepository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * The whole program on an in-memory database and a page root that the start has to make.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:pages")
@AutoConfigureMockMvc
public abstract class PagesTestBase {

    /**
     * Static so the property callback, which runs before the context exists, can set it and tests
     * can then inspect files under it.
     */
    protected static Path root;

    @Autowired
    protected MockMvc mvc;

    @Autowired
    private WebPageRepository webPageRepository;

    @DynamicPropertySource
    static void pageRoot(DynamicPropertyRegistry registry) throws IOException {
        // Only the parent is created; the resolved root path does not exist yet.
        root = Files.createTempDirectory("pages").resolve("root");
        // A trailing slash is added, so the setting reads as a folder prefix, e.g.
        // /tmp/pages123/root/.
        registry.add("com.cq1080.page.page-root-path", () -> root + "/");
    }

    @AfterEach
    void clearPages() {
        // The in-memory database outlives one test, so without this the paths one test creates
        // would clash with the next; files under the root are not removed.
        webPageRepository.deleteAll();
    }

    /**
     * Sends the body as application/json, so the controllers read it as a JSON object rather than
     * form fields.
     */
    protected ResultActions postJson(String url, String json) throws Exception {
        return mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(json));
    }
}
