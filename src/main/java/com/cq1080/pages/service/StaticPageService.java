/*
 * Manages a file tree under the configured page root: it lists, creates, deletes, uploads and
 * unzips entries addressed by client-supplied relative paths. It also authenticates accounts read
 * from a ".users" JSON file at the root, issuing random tokens kept in an in-memory map that the
 * aspect checks on each call. uploadFileAndUnZip chains these steps in a fixed order: verify
 * credentials, remove any old copy of the archive, upload with replace, then extract beside it.
 */
package com.cq1080.pages.service;

import com.cq1080.pages.bean.config.PageConfig;
import com.cq1080.pages.bean.vo.FileItem;
import com.cq1080.pages.bean.vo.UserAndPassword;
import com.cq1080.rest.APIError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lombok.RequiredArgsConstructor;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.DigestUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
@RequiredArgsConstructor
public class StaticPageService {

    /**
     * Supplies the page root and turns relative request paths into filesystem paths.
     */
    private final PageConfig pageConfig;

    /**
     * Maps issued token to the submitted credentials; synchronized because logins and checks come
     * from concurrent requests, and nothing in this class ever removes an entry.
     */
    private Map<String, UserAndPassword> userLogin = Collections.synchronizedMap(new HashMap<>());

    /**
     * An empty parent lists the root itself; returned paths are relative to the root, so they can
     * be passed back as parent.
     */
    public List<FileItem> getFilePath(String parent) {
        if (StringUtils.isEmpty(parent)) {
            parent = pageConfig.getPageRootPath();
        } else {
            parent = pageConfig.resolvePath(parent);
        }

        Path path = Paths.get(parent);
        File file = path.toFile();

        // listFiles returns null for a non-directory or an I/O error, which becomes an empty
        // listing.
        File[] files = file.listFiles();
        if (files == null) {
            return new ArrayList<>();
        }
        return Arrays.stream(files)
            .map(it -> {
                String mimeType = null;
                try {
                    // probeContentType may also return null; both that and an IOException leave
                    // mimeType null.
                    mimeType = Files.probeContentType(it.toPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return FileItem.builder()
                    .mimeType(mimeType)
                    .lastModified(it.lastModified())
                    .name(it.getName())
                    .path(it.getPath().replace(pageConfig.getPageRootPath(), ""))
                    .type(it.isDirectory() ? FileItem.Type.PATH : FileItem.Type.FILE)
                    .build();
            })
            .filter(it -> !it.getPath().equals(".users"))
            .collect(Collectors.toList());
    }

    public FileItem createDirectory(String parent, String name) {
        if (StringUtils.isEmpty(parent)) {
            APIError.e("父级目录不能为空");
        }
        if ("/".equals(parent)) {
            APIError.e("不能在根目录下创建");
        }
        // The returned FileItem path below is built from the raw parent and name, not the resolved
        // path.
        Path path = Paths.get(pageConfig.resolvePath(parent + File.separator + name));
        File file = path.toFile();
        if (file.exists()) {
            APIError.e("目录已存在");
        }
        try {
            Files.createDirectory(path);
            return FileItem.builder()
                .name(name)
                .lastModified(System.currentTimeMillis())
                .path(parent + File.separator + name)
                .type(FileItem.Type.PATH)
                .build();

        } catch (IOException e) {
            APIError.e("创建失败:" + e.getMessage());
            return null;
        }
    }

    public void deletePath(String path) {
        File file = Paths.get(pageConfig.resolvePath(path)).toFile();
        if (!file.exists()) {
            APIError.e("文件不存在");
        }
        // Files and empty directories are deleted; list() returning null makes requireNonNull
        // throw.
        if (file.isDirectory() && Objects.requireNonNull(file.list()).length > 0) {
            APIError.e("目录不为空");
        }
        file.delete();
    }

    public void uploadFile(String parent, boolean replace, MultipartFile[] files) {
        Path path = Paths.get(pageConfig.resolvePath(parent));
        File file = path.toFile();
        if (!file.exists()) {
            APIError.e("目录不存在");
        }
        for (MultipartFile multipartFile : files) {
            String name = multipartFile.getOriginalFilename();
            Path target = resolveChild(path, name);
            if (target == null) {
                continue;
            }
            File targetFile = target.toFile();
            if (targetFile.exists()) {
                if (!replace) {
                    continue;
                }
                // Deletion comes first because Files.copy without REPLACE_EXISTING throws when the
                // target exists.
                targetFile.delete();
            }
            try (InputStream inputStream = multipartFile.getInputStream()) {
                Files.copy(inputStream, target);
            } catch (IOException e) {
                APIError.e("上传失败:" + e.getMessage());
            }
        }
    }

    /**
     * Returns the normalized child only if it stays strictly inside dir: with dir "/r/a",
     * "x/b.html" gives "/r/a/x/b.html", while "../b" gives "/r/b" and "." gives "/r/a", both
     * returning null.
     */
    private Path resolveChild(Path dir, String name) {
        if (name == null) {
            return null;
        }
        Path base = dir.toAbsolutePath().normalize();
        Path target = base.resolve(name).normalize();
        return target.startsWith(base) && !target.equals(base) ? target : null;
    }

    public void unzipFile(String path) {
        Path filePath = Paths.get(pageConfig.resolvePath(path));
        try {
            String contentType = Files.probeContentType(filePath);
            // A null content type counts as not a zip.
            if (contentType == null || !contentType.contains("zip")) {
                APIError.e("不是ZIP文件");
            }
            if (!unZipFile(filePath)) {
                APIError.e("解压失败");
            }
        } catch (IOException e) {
            APIError.e("解压失败:" + e.getMessage());
        }
    }

    private boolean unZipFile(Path filePath) {
        // Entries are extracted into the directory that holds the archive.
        String parent = filePath.getParent().toString();
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(filePath.toString()))) {
            // The trailing separator prevents a sibling such as "/r/ab" from matching the prefix
            // "/r/a".
            String parentCanonical = new File(parent).getCanonicalPath() + File.separator;
            // ZipInputStream returns -1 at the end of each entry, so the inner read loop through
            // this buffer copies exactly one entry's bytes.
            BufferedInputStream bis = new BufferedInputStream(zis);
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                File outputFile = new File(parent, entry.getName());
                // skip entries that would be written outside the target directory
                if (!outputFile.getCanonicalPath().startsWith(parentCanonical)) {
                    continue;
                }
                if (!outputFile.exists()) {
                    // Creates any missing intermediate directories, since directory entries
                    // themselves are skipped.
                    new File(outputFile.getParent()).mkdirs();
                }
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputFile))) {
                    int b;
                    while ((b = bis.read()) != -1) {
                        bos.write(b);
                    }
                }
            }
            // Skipped entries do not fail the extraction; only an IOException yields false.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String login(UserAndPassword userAndPassword) {
        checkUser(userAndPassword.getAccount(), userAndPassword.getPassword());
        // The token is a random UUID with its dashes stripped, leaving 32 hex characters.
        String token = UUID.randomUUID().toString().replaceAll("-", "");
        userLogin.put(token, userAndPassword);
        return token;
    }

    private void checkUser(String account, String password) {
        List<UserAndPassword> userList = getUserList();

        long count = userList.stream()
            .filter(it -> it.getAccount().equals(account) && it.getPassword().equals(DigestUtils.md5DigestAsHex(password.getBytes())))
            .count();
        if (count == 0) {
            APIError.e("账号或者密码错误");
        }
    }

    public boolean checkLogin(String accessToken) {
        return userLogin.containsKey(accessToken);
    }

    private List<UserAndPassword> getUserList() {
        // The path is built by string concatenation, so the file lies inside the root only when
        // the root path ends with a separator.
        File file = new File(pageConfig.getPageRootPath() + ".users");
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try (FileInputStream fis = new FileInputStream(file)) {
            // Reads the whole file in one call sized by available(), then parses it as a JSON
            // array of account/password objects.
            byte[] data = new byte[fis.available()];
            fis.read(data);
            return new Gson().fromJson(new String(data), new TypeToken<List<UserAndPassword>>(){}.getType());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Authenticates with raw credentials instead of a token, which is why the aspect exempts this
     * call.
     */
    public void uploadFileAndUnZip(String account, String password, String parent, MultipartFile file) {
        checkUser(account, password);

        if (file == null || file.getOriginalFilename() == null || !file.getOriginalFilename().endsWith(".zip")) {
            APIError.e("请上传zip文件");
        }
        // Rejects a file name that would resolve outside the parent directory.
        if (resolveChild(Paths.get(pageConfig.resolvePath(parent)), file.getOriginalFilename()) == null) {
            APIError.e("请上传zip文件");
        }

        String path = parent + "/" + file.getOriginalFilename();
        try {
            // Any exception while removing a previous copy, such as when none exists, is printed
            // and ignored so the upload still proceeds.
            deletePath(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        uploadFile(parent, true, new MultipartFile[] {file});

        unzipFile(path);
    }
}
