/*
 * JUnit 4 tests for a shared file-system wrapper over a model tree in which a source directory
 * such as UI has an extension twin named UI_X. setUpModel builds the tree once in a class-wide
 * temporary folder and uses reflection to mark the provider's four static digest flags as checked;
 * setUp then re-initialises the shared wrapper before each test, because some tests replace it.
 * The tests check path mapping between the spaces, which file a lookup prefers, merged listings,
 * levels and coded exception messages.
 */
package com.callavel.filesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.callavel.exception.BaseRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.NoSuchFileException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.ListResourceBundle;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 文件系统测试：在安装文件摘要校验之后开始，摘要校验标志只由测试代码通过反射设置。
 */
public class FileSystemTest {

	/**
	 * One folder is used for the whole class, so it must be static, and base and the files built
	 * in setUpModel live for every test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static String base;
	private FileSystem fs;

	/** 测试用的消息类 */
	public static class TestMessages extends ListResourceBundle {
		protected Object[][] getContents() {
			return new Object[][] { { "TEST000001", "{0} 与 {1}" } };
		}
	}

	@BeforeClass
	public static void setUpModel() throws Exception {
		setDigestChecked(true);
		File model = tmp.newFolder("model");
		base = model.getAbsolutePath();
		// The files give a.w in both spaces, b.w only in the source space, c.w only in the
		// extension space, d.m, d.me and e.me for suffix filtering, sub and xsub for recursion,
		// and Biz_X for a top-level directory that exists only in the extension space.
		for (String f : new String[] { "UI/app/a.w", "UI_X/app/a.w", "UI/app/b.w", "UI_X/app/c.w", "UI/app/d.m", "UI/app/d.me",
				"UI/app/e.me", "UI/app/x.txt", "UI/app/sub/f.w", "UI_X/app/xsub/g.w", "Biz_X/h.w" }) {
			File file = new File(model, f);
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
	}

	@Before
	public void setUp() {
		FileSystemWrapper.init(base);
		fs = FileSystemWrapper.instance();
	}

	private static void setDigestChecked(boolean checked) throws Exception {
		// The flags are fileDigest1Checked to fileDigest4Checked; they are static, so null is
		// passed as the target.
		for (int i = 1; i <= 4; i++) {
			Field field = ExtFileSystemProvider.class.getDeclaredField("fileDigest" + i + "Checked");
			field.setAccessible(true);
			field.setBoolean(null, checked);
		}
	}

	private static Set<String> paths(String... relatives) {
		Set<String> result = new HashSet<String>();
		for (String p : relatives) {
			// The parts are joined as plain strings, so each relative path must start with "/".
			result.add(base + p);
		}
		return result;
	}

	@Test
	public void sharedFileSystem() throws Exception {
		Field field = FileSystemWrapper.class.getDeclaredField("fileSystem");
		field.setAccessible(true);
		// The static field is cleared to simulate an uninitialised wrapper, and instance() must
		// then fail with CALLAVEL020001.
		field.set(null, null);
		FileSystemException e = assertThrows(FileSystemException.class, () -> FileSystemWrapper.instance());
		assertEquals("CALLAVEL020001: 文件系统尚未初始化", e.getMessage());

		FileSystemWrapper.init(base);
		assertEquals(base, FileSystemWrapper.instance().getBase());
		FileSystem provider = new ExtFileSystemProvider(base + "/UI");
		FileSystemWrapper.init(base, provider);
		assertSame(provider, FileSystemWrapper.instance());
	}

	@Test
	public void digestCheckStopsWithoutInstallFiles() throws Exception {
		setDigestChecked(false);
		// The home points at an empty folder, and the finally block restores the property and the
		// flags so later tests still skip the check.
		System.setProperty("callavel.home", tmp.newFolder().getAbsolutePath());
		try {
			RuntimeException e = assertThrows(RuntimeException.class, () -> new ExtFileSystemProvider(base));
			assertTrue(e.getCause() instanceof NoSuchFileException);
		} finally {
			System.clearProperty("callavel.home");
			setDigestChecked(true);
		}
	}

	@Test
	public void base() {
		// The $model prefix is removed and backslashes become slashes, so "$model\m\UI" becomes
		// "/m/UI"; a blank base fails with CALLAVEL050006.
		FileSystemWrapper.init("$model\\m\\UI");
		assertEquals("/m/UI", FileSystemWrapper.instance().getBase());
		BaseRuntimeException e = assertThrows(BaseRuntimeException.class, () -> FileSystemWrapper.init(" "));
		assertEquals("CALLAVEL050006: 参数“base”不能为空", e.getMessage());
	}

	@Test
	public void extAndSourcePath() {
		// UI maps to UI_X and back, a path already in the target space comes back unchanged, and
		// the boolean overloads take absolute paths under base.
		assertEquals(base + "/UI_X/app/a.w", fs.getExtPath("/UI/app/a.w"));
		assertEquals(base + "/UI_X/app/a.w", fs.getExtPath("/UI_X/app/a.w"));
		assertEquals(base + "/UI/app/a.w", fs.getSourcePath("/UI_X/app/a.w"));
		assertEquals(base + "/UI/app/a.w", fs.getSourcePath("/UI/app/a.w"));
		assertEquals(base + "/UI_X/app/a.w", fs.getExtPath(base + "/UI/app/a.w", true));
		assertEquals(base + "/UI/app/a.w", fs.getSourcePath(base + "/UI_X/app/a.w", true));
	}

	@Test
	public void realPathPrefersExtSpace() {
		// The extension file wins when it exists, so a.w resolves to UI_X, while b.w exists only
		// in the source space.
		assertEquals(base + "/UI_X/app/a.w", fs.getRealPath("/UI/app/a.w"));
		assertEquals(base + "/UI/app/b.w", fs.getRealPath("/UI/app/b.w"));
	}

	@Test
	public void nativePathPrefersSource() {
		// The source file wins here, the extension file is the fallback, and null comes back when
		// neither exists.
		assertEquals(base + "/UI/app/a.w", fs.getNativePath("/UI/app/a.w"));
		assertEquals(base + "/UI_X/app/c.w", fs.getNativePath("/UI/app/c.w"));
		assertNull(fs.getNativePath("/UI/app/none.w"));
	}

	@Test
	public void pathsThatExist() {
		// Only files that exist are listed, source first.
		assertEquals(Arrays.asList(new File(base + "/UI/app/a.w"), new File(base + "/UI_X/app/a.w")), fs.getPaths("/UI/app/a.w"));
		assertEquals(Arrays.asList(new File(base + "/UI_X/app/c.w")), fs.getPaths("/UI/app/c.w"));
	}

	@Test
	public void filesOfBothSpaces() {
		// Both spaces are merged with one entry per name, and the a.w in UI_X stands in for the
		// one in UI; ".m" yields d.m and e.me but not d.me, and true also descends into sub and
		// xsub.
		assertEquals(paths("/UI_X/app/a.w", "/UI/app/b.w", "/UI_X/app/c.w", "/UI/app/d.m", "/UI/app/d.me", "/UI/app/e.me", "/UI/app/x.txt"),
				new HashSet<String>(fs.getFilesPath("/UI/app", null, false)));
		assertEquals(paths("/UI/app/d.m", "/UI/app/e.me"), new HashSet<String>(fs.getFilesPath("/UI/app", ".m", false)));
		assertEquals(paths("/UI_X/app/a.w", "/UI/app/b.w", "/UI_X/app/c.w", "/UI/app/sub/f.w", "/UI_X/app/xsub/g.w"),
				new HashSet<String>(fs.getFilesPath("/UI/app", ".w", true)));
		assertTrue(fs.getFiles("/UI/app", ".m", false).contains(new File(base + "/UI/app/e.me")));
	}

	@Test
	public void dirsOfBothSpaces() {
		// Directories come back under source names, so Biz appears although only Biz_X exists, and
		// xsub appears under UI.
		assertEquals(paths("/UI", "/Biz"), new HashSet<String>(fs.getDirs("/")));
		assertEquals(paths("/UI/app/sub", "/UI/app/xsub"), new HashSet<String>(fs.getDirs("/UI/app")));
	}

	@Test
	public void level() {
		assertEquals(1, fs.getLevel("/UI_X/app/a.w"));
		assertEquals(0, fs.getLevel("/UI/app/a.w"));
	}

	@Test
	public void parentFileAndFilename() {
		// Backslashes become slashes; a path with no separator fails with CALLAVEL020000 and the
		// path as its parameter, and the file name is taken from a backslash path whatever the
		// host separator is.
		assertEquals("a/b", FileSystemWrapper.getParentFile("a\\b\\c.w"));
		FileSystemException e = assertThrows(FileSystemException.class, () -> FileSystemWrapper.getParentFile("c.w"));
		assertEquals("CALLAVEL020000: 路径“c.w”没有上级路径", e.getMessage());
		assertEquals("a.w", FileSystemWrapper.getFilename(new File("D:\\x5\\model\\a.w")));
	}

	@Test
	public void exceptionMessages() {
		// The plain-text constructor keeps its text with no code in front.
		assertEquals("TEST000001: a 与 b", FileSystemException.create(TestMessages.class, "TEST000001", "a", "b").getMessage());
		assertEquals("text", new FileSystemException("text").getMessage());
	}

	@Test
	public void examplePrintsRealPaths() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Output is captured as UTF-8 and restored in finally, and one line "path -> real path" is
		// expected, ending with the platform line separator.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			ExtFileSystemProvider.main(new String[] { base, "/UI/app/a.w" });
		} finally {
			System.setOut(out);
		}
		assertEquals("/UI/app/a.w -> " + base + "/UI_X/app/a.w" + System.lineSeparator(), buffer.toString("UTF-8"));
	}
}
