// Stands in for the cloud server's data (documents, category tree, accounts, sessions, logs): a small folder store.
package stand.cloud;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Layout: classes.txt (id|parentId|name per line), docs/<id>/doc.properties (name, author, classId,
 * uploadTime, vip, owner, downloads) beside its numbered page images, accounts/<name>.properties,
 * head/default.png, ad/load_ad.jpg, version.properties; logs.txt collects uploaded logs.
 */
public class CloudStore {

	public static class Doc {
		public String id, name, author, classId, uploadTime, owner;
		public boolean vip;
		public int downloads;
		public File dir;

		public File[] pages() {
			File[] files = dir.listFiles((d, n) -> n.matches("\\d+\\.(png|jpg)"));
			Arrays.sort(files, Comparator.comparingInt(f -> Integer.parseInt(f.getName().replaceAll("\\D", ""))));
			return files;
		}
	}

	final File root;
	private final Map<String, Doc> docs = new HashMap<>();
	private final Map<String, byte[]> zips = new ConcurrentHashMap<>();
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	final List<String[]> classes = new ArrayList<>();

	public CloudStore(File root) throws IOException {
		this.root = root;
		for (String line : Files.readAllLines(new File(root, "classes.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() > 0) {
				classes.add(line.split("\\|", 3));
			}
		}
		File[] dirs = new File(root, "docs").listFiles(File::isDirectory);
		for (File dir : dirs) {
			Properties p = load(new File(dir, "doc.properties"));
			Doc d = new Doc();
			d.id = dir.getName();
			d.dir = dir;
			d.name = p.getProperty("name");
			d.author = p.getProperty("author", "");
			d.classId = p.getProperty("classId", "");
			d.uploadTime = p.getProperty("uploadTime", "");
			d.owner = p.getProperty("owner", "");
			d.vip = Boolean.parseBoolean(p.getProperty("vip", "false"));
			d.downloads = Integer.parseInt(p.getProperty("downloads", "0"));
			docs.put(d.id, d);
		}
	}

	static Properties load(File f) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
		}
		return p;
	}

	/** The version of the tree changes whenever classes.txt does. */
	public String classVersion() {
		StringBuilder b = new StringBuilder();
		for (String[] c : classes) {
			b.append(String.join("|", c)).append('\n');
		}
		return Integer.toHexString(b.toString().hashCode());
	}

	public List<String[]> childClasses(String parentId) {
		List<String[]> list = new ArrayList<>();
		for (String[] c : classes) {
			if (c[1].equals(parentId)) {
				list.add(c);
			}
		}
		return list;
	}

	public synchronized Doc doc(String id) {
		return docs.get(id);
	}

	/** Documents matching the filter, newest first or most downloaded first. */
	public synchronized List<Doc> docs(java.util.function.Predicate<Doc> filter, boolean hot) {
		List<Doc> list = new ArrayList<>();
		for (Doc d : docs.values()) {
			if (filter.test(d)) {
				list.add(d);
			}
		}
		Comparator<Doc> newest = Comparator.comparing((Doc d) -> d.uploadTime).reversed();
		list.sort(hot ? Comparator.comparingInt((Doc d) -> -d.downloads).thenComparing(newest) : newest);
		return list;
	}

	/** A flat zip of the document's pages, numbered image names only. */
	public byte[] zip(Doc d) throws IOException {
		byte[] bytes = zips.get(d.id);
		if (bytes == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				for (File page : d.pages()) {
					zip.putNextEntry(new ZipEntry(page.getName()));
					zip.write(Files.readAllBytes(page.toPath()));
					zip.closeEntry();
				}
			}
			bytes = out.toByteArray();
			zips.put(d.id, bytes);
		}
		return bytes;
	}

	public synchronized void countDownload(Doc d) {
		d.downloads++;
	}

	private File accountFile(String name) {
		return new File(root, "accounts/" + name + ".properties");
	}

	public Properties account(String name) throws IOException {
		if (name == null || !name.matches("[\\w.@\\-\\u4e00-\\u9fa5]+")) {
			return null;
		}
		File f = accountFile(name);
		return f.isFile() ? load(f) : null;
	}

	/** 1 created, 102 a field missing or malformed, 103 the name is taken. */
	public synchronized int signUp(String name, String email, String phone, String password) throws IOException {
		if (name == null || !name.matches("[\\w.@\\-\\u4e00-\\u9fa5]+") || password == null || password.isEmpty()
				|| email == null || !email.contains("@")) {
			return 102;
		}
		if (accountFile(name).exists()) {
			return 103;
		}
		Properties p = new Properties();
		p.setProperty("password", password);
		p.setProperty("email", email);
		p.setProperty("mobilePhone", phone == null ? "" : phone);
		p.setProperty("userClass", "0");
		p.setProperty("nickname", name);
		p.setProperty("created", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		accountFile(name).getParentFile().mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(accountFile(name)), StandardCharsets.UTF_8)) {
			p.store(w, "account");
		}
		return 1;
	}

	public String openSession(String name) {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, name);
		return id;
	}

	public String sessionAccount(String sessionId) {
		return sessionId == null ? null : sessions.get(sessionId);
	}

	public synchronized void appendLog(String line) throws IOException {
		try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(root, "logs.txt"), true), StandardCharsets.UTF_8)) {
			w.write(line + "\n");
		}
	}
}
