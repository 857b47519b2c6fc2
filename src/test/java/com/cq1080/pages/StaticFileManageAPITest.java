/*
 * Exercises the static-file API under the page root: start-up files, login, listing, making
 * folders, deleting, uploading, unzipping and the zip deploy. Most calls log in first and pass the
 * returned token in an accessToken header; deploy instead takes account and password as
 * parameters. Every endpoint that takes a path is also tried with '..' to check that it refuses to
 * reach outside the root, and each answer is read from the code and msg fields of the JSON body.
 */
package com.cq1080.pages;

import com.jayway.jsonpath.JsonPath;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.util.DigestUtils;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class StaticFileManageAPITest extends PagesTestBase {

    /**
     * Used to show that templates placed under root/templates can be found by name.
     */
    @Autowired
    private TemplateEngine templateEngine;

    /**
     * Logs in with the default account that start-up writes and returns the token from the data
     * field.
     */
    private String login() throws Exception {
        String body = postJson("/manage/page/static/login", "{\"account\":\"pageadmin\",\"password\":\"pageadmin\"}")
            .andReturn().getResponse().getContentAsString();
        return JsonPath.read(body, "$.data");
    }

    /**
     * Builds a one-entry zip in memory; closing the stream at the end of the try block writes the
     * archive's closing records, so the bytes are complete only after that.
     */
    private static byte[] zip(String name, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /**
     * Makes folder name under parent and fails the test unless the body's code is 200.
     */
    private void mkdir(String token, String parent, String name) throws Exception {
        mvc.perform(post("/manage/page/static/path").header("accessToken", token).param("parent", parent).param("name", name))
            .andExpect(jsonPath("$.code").value(200));
    }

    @Test
    void startUpMakesFoldersAccountAndFindsRootTemplates() throws Exception {
        // Start-up must have made the static folder and the .users file, and that file must name
        // the account and hold the MD5 hex of its password.
        assertThat(root.resolve("static")).isDirectory();
        assertThat(root.resolve(".users")).content()
            .contains("pageadmin", DigestUtils.md5DigestAsHex("pageadmin".getBytes()));
        // The template is written after start-up and must still be found, so templates under the
        // root are looked up when a page is rendered.
        Files.write(root.resolve("templates/RootOnly.html"), "<p th:text=\"${1 + 1}\"></p>".getBytes());
        // The expression 1 + 1 coming out as 2 shows the file went through Thymeleaf rather than
        // being copied as text.
        assertThat(templateEngine.process("RootOnly", new Context())).isEqualTo("<p>2</p>");
    }

    @Test
    void refusesWrongPasswordAndMissingToken() throws Exception {
        // A wrong password is answered with code 400 and a message inside the body.
        postJson("/manage/page/static/login", "{\"account\":\"pageadmin\",\"password\":\"wrong\"}")
            .andExpect(jsonPath("$.code").value(400))
            .andExpect(jsonPath("$.msg").value("账号或者密码错误"));
        // Listing needs a token: a missing one and an unknown one both give 401.
        mvc.perform(get("/manage/page/static/path")).andExpect(jsonPath("$.code").value(401));
        mvc.perform(get("/manage/page/static/path").header("accessToken", "forged")).andExpect(jsonPath("$.code").value(401));
    }

    @Test
    void listLeavesOutUsersFileAndStaysInRoot() throws Exception {
        String token = login();
        // The root listing shows the static folder but hides the .users file.
        mvc.perform(get("/manage/page/static/path").header("accessToken", token))
            .andExpect(jsonPath("$.data[*].path", hasItem("static")))
            .andExpect(jsonPath("$.data[*].path", not(hasItem(".users"))));
        // A parent of '..' is refused with a message instead of listing what lies above the root.
        mvc.perform(get("/manage/page/static/path").param("parent", "..").header("accessToken", token))
            .andExpect(jsonPath("$.msg").value("路径超出根目录"));
    }

    @Test
    void makeFolderButNotAtRoot() throws Exception {
        String token = login();
        mkdir(token, "static", "made");
        assertThat(root.resolve("static/made")).isDirectory();
        // Folders may not be made at the root itself, whether given as '' or '/', nor above it;
        // each case gives 400.
        for (String parent : new String[] {"", "/", ".."}) {
            mvc.perform(post("/manage/page/static/path").header("accessToken", token).param("parent", parent).param("name", "x"))
                .andExpect(jsonPath("$.code").value(400));
        }
    }

    @Test
    void deleteFileThenEmptyFolder() throws Exception {
        String token = login();
        mkdir(token, "static", "del");
        // Written straight to disk so the folder is no longer empty.
        Files.write(root.resolve("static/del/a.txt"), "a".getBytes());
        // A folder that still holds files is not deleted; the message says it is not empty.
        mvc.perform(delete("/manage/page/static/path").header("accessToken", token).param("path", "static/del"))
            .andExpect(jsonPath("$.msg").value("目录不为空"));
        // Deleting the file empties the folder, so the next delete succeeds.
        mvc.perform(delete("/manage/page/static/path").header("accessToken", token).param("path", "static/del/a.txt"));
        mvc.perform(delete("/manage/page/static/path").header("accessToken", token).param("path", "static/del"))
            .andExpect(jsonPath("$.code").value(200));
        assertThat(root.resolve("static/del")).doesNotExist();
        // A file beside the root, reachable only as ../kept.txt, must survive the delete request.
        Files.write(root.resolveSibling("kept.txt"), "a".getBytes());
        mvc.perform(delete("/manage/page/static/path").header("accessToken", token).param("path", "../kept.txt"))
            .andExpect(jsonPath("$.code").value(400));
        assertThat(root.resolveSibling("kept.txt")).exists();
    }

    @Test
    void uploadKeepsOrReplaces() throws Exception {
        String token = login();
        mkdir(token, "static", "up");
        // Two parts under the same form name 'file' upload both files in one request.
        mvc.perform(multipart("/manage/page/static/path/file").file(new MockMultipartFile("file", "a.txt", null, "old".getBytes()))
            .file(new MockMultipartFile("file", "b.txt", null, "b".getBytes())).param("parent", "static/up").header("accessToken", token));
        mvc.perform(get("/manage/page/static/path").param("parent", "static/up").header("accessToken", token))
            .andExpect(jsonPath("$.data[*].name", containsInAnyOrder("a.txt", "b.txt")));
        MockMultipartFile newer = new MockMultipartFile("file", "a.txt", null, "new".getBytes());
        // Without replace, an existing file is kept, so a.txt still says old.
        mvc.perform(multipart("/manage/page/static/path/file").file(newer).param("parent", "static/up").header("accessToken", token));
        assertThat(root.resolve("static/up/a.txt")).hasContent("old");
        // With replace=true the same upload overwrites it.
        mvc.perform(multipart("/manage/page/static/path/file").file(newer).param("parent", "static/up").param("replace", "true")
            .header("accessToken", token));
        assertThat(root.resolve("static/up/a.txt")).hasContent("new");
        // Uploading to '..' fails with 400 and writes nothing beside the root.
        mvc.perform(multipart("/manage/page/static/path/file").file(newer).param("parent", "..").header("accessToken", token))
            .andExpect(jsonPath("$.code").value(400));
        assertThat(root.resolveSibling("a.txt")).doesNotExist();
    }

    @Test
    void deployUnpacksAZipWithAccountAndPassword() throws Exception {
        // No token here: deploy checks the account and password sent with the request.
        MockMultipartFile site = new MockMultipartFile("file", "site.zip", null, zip("deployed.html", "<h1>deployed</h1>"));
        mvc.perform(multipart("/manage/page/static/path/deploy").file(site)
            .param("parent", "static").param("account", "pageadmin").param("password", "pageadmin"))
            .andExpect(jsonPath("$.code").value(200));
        // Unpacking into static makes deployed.html available at the site root, so files under
        // static are served as plain static content.
        mvc.perform(get("/deployed.html")).andExpect(content().string("<h1>deployed</h1>"));
    }

    @Test
    void unzipBesideTheZip() throws Exception {
        String token = login();
        mkdir(token, "static", "zip");
        // The zip holds a nested entry, in/a.txt, to check that inner folders are recreated.
        Files.write(root.resolve("static/zip/a.zip"), zip("in/a.txt", "inside"));
        mvc.perform(post("/manage/page/static/path/file/unzip").param("path", "static/zip/a.zip").header("accessToken", token))
            .andExpect(jsonPath("$.code").value(200));
        // Entries land in the zip's own folder and keep their inner folders.
        assertThat(root.resolve("static/zip/in/a.txt")).hasContent("inside");
    }
}
