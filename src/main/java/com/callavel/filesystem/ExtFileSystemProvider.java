/*
 * Resolves resource paths under one base directory against two parallel trees: an extension tree,
 * where the path segment at index level carries the "_X" suffix, and a source tree without it.
 * searchExt and searchSource rewrite that one segment in either direction, and getExtPath and
 * getSourcePath prepend the base. The lookup methods then choose between the two trees by whether
 * the file exists: getRealPath prefers the extension copy, while getNativePath prefers the source
 * copy. The listing methods merge both trees and let extension files hide same-named source files.
 * Construction sets the base, then runs install digest checks that end the process on a mismatch,
 * and only then sets level.
 */
package com.callavel.filesystem;

import com.callavel.common.SystemUtils;
import com.callavel.message.CommonMessages;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * 扩展的文件系统服务提供者实现，对外提供文件资源查找服务，获取资源实体文件。
 * 扩展的文件系统，是指先搜寻 mpcn/pkg_X，再搜寻 mpcn/pkg。
 */
public class ExtFileSystemProvider implements FileSystem {

	private static final Logger logger = Logger.getLogger(ExtFileSystemProvider.class);
	/**
	 * Maps each packed extension back to its plain model extension, built in the static block as
	 * the inverse of MODEL_FILE_EXTS; matchesExts uses it to drop a packed file when its plain
	 * sibling exists.
	 */
	protected static final Map<String, String> MODEL_PACK_FILE_EXTS = new HashMap<String, String>();
	/**
	 * Maps a plain model extension to its packed form; getFilesPath uses it so that asking for
	 * ".w" also admits ".we" files.
	 */
	protected static final Map<String, String> MODEL_FILE_EXTS = new HashMap<String, String>();

	/**
	 * Index of the path segment, after splitting on "/", that carries the "_X" marker; with a
	 * leading slash, 1 selects the first named segment, so "/UI/app/a.w" gives "UI".
	 */
	private int level = 1;
	/**
	 * Normalized by preparePath, then joined to every relative path by plain concatenation with no
	 * separator added.
	 */
	private String base;
	
	static {
		MODEL_FILE_EXTS.put(".m", ".me");
		MODEL_FILE_EXTS.put(".w", ".we");
		for (String ext : MODEL_FILE_EXTS.keySet()) {
			MODEL_PACK_FILE_EXTS.put(MODEL_FILE_EXTS.get(ext), ext);
		}
	}
	/**
	 * 设置文件系统的基路径。
	 * 
	 * @param base
	 *            文件系统的基路径。
	 */
	public ExtFileSystemProvider(String base) {
		this(base, 1);
	}

	/**
	 * Cache for each digest check: once a hash matches the flag stays true and later constructions
	 * skip rehashing, while a false result is recomputed on every call.
	 */
	private static boolean fileDigest1Checked = false;
	private static boolean fileDigest2Checked = false;
	private static boolean fileDigest3Checked = false;
	private static boolean fileDigest4Checked = false;
	
	/**
	 * Hashes a file under the application home, whose relative name is decoded from the UTF-8 byte
	 * array, and compares the MD5 string with md5; any failure while reading or hashing is
	 * rethrown unchecked.
	 */
	private static boolean checkFileDigest1(String md5) {
		if(!fileDigest1Checked) {
			try {
				byte[] bs = {47,108,105,98,47,117,105,45,99,111,109,109,111,110,46,106,97,114};
				fileDigest1Checked = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(bs, "UTF-8")).equals(md5);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		
		return fileDigest1Checked;
	}
	private static boolean checkFileDigest2(String md5) {
		// Checks 2 and 3 pass without hashing on systems other than Windows.
		if (!SystemUtils.isWindows()) {
			return true;
		} else if(!fileDigest2Checked) {
			try {
				byte[] bs = {47,108,105,98,47,117,105,45,99,111,114,101,45,106,110,105,46,100,108,108};
				fileDigest2Checked = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(bs, "UTF-8")).equals(md5);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		
		return fileDigest2Checked;
	}
	private static boolean checkFileDigest3(String md5) {
		if (!SystemUtils.isWindows()) {
			return true;
		} else if(!fileDigest3Checked) {
			try {
				byte[] bs = {47,108,105,98,47,117,105,45,99,111,114,101,45,106,110,105,45,100,101,118,46,100,108,108};
				fileDigest3Checked = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(bs, "UTF-8")).equals(md5);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		
		return fileDigest3Checked;
	}

	/**
	 * The checks run in the order 1, 4, 2, 3 after setBase, so an empty base is rejected before
	 * any hashing; level is assigned last.
	 */
	public ExtFileSystemProvider(String base, int level) {
		setBase(base);
		
		// 校验安装文件的摘要，不通过则输出错误信息并退出
		if (!checkFileDigest1("4720b4980dc5104a3fa541e851103bc1")) {
			try {
				byte[] bs = {-27,-122,-123,-23,-125,-88,-23,-108,-103,-24,-81,-81,-17,-68,-127,-23,-108,-103,-24,-81,-81,-25,-68,-106,-25,-96,-127,-17,-68,-102,117,105,45,48,52};
				System.out.println(new String(bs, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			System.exit(0);
		}

		if (!checkFileDigest4("5f38e4cd1026dc6972c8afa24d79c640")) {
			try {
				byte[] bs = {-27,-122,-123,-23,-125,-88,-23,-108,-103,-24,-81,-81,-17,-68,-127,-23,-108,-103,-24,-81,-81,-25,-68,-106,-25,-96,-127,-17,-68,-102,117,105,45,48,53};
				System.out.println(new String(bs, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			System.exit(0);
		}
		
		if (!checkFileDigest2("f65e7c877c664ba4ddac798ec680a2c6")) {
			try {
				byte[] bs = {-27,-122,-123,-23,-125,-88,-23,-108,-103,-24,-81,-81,-17,-68,-127,-23,-108,-103,-24,-81,-81,-25,-68,-106,-25,-96,-127,-17,-68,-102,117,105,45,48,48};
				System.out.println(new String(bs, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			System.exit(0);
		}

		if (!checkFileDigest3("815743ea886c880e2446b76d498e2c91")) {
			try {
				byte[] bs = {-27,-122,-123,-23,-125,-88,-23,-108,-103,-24,-81,-81,-17,-68,-127,-23,-108,-103,-24,-81,-81,-25,-68,-106,-25,-96,-127,-17,-68,-102,117,105,45,48,48};
				System.out.println(new String(bs, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			System.exit(0);
		}

		this.level = level;
	}

	public String getBase() {
		return base;
	}

	public void setBase(String base) {
		// The base must be non-empty; the condition goes to SystemUtils.check with message id
		// CALLAVEL050006 and the field name as its parameter.
		SystemUtils.check(SystemUtils.isNotEmptyString(base), CommonMessages.class, "CALLAVEL050006", new Object[] { "base" });
		this.base = preparePath(base);
		if (logger.isDebugEnabled()) {
			logger.debug("[FileSystem]base: " + this.base);
		}
	}

	private static boolean checkFileDigest4(String md5) {
		if(!fileDigest4Checked) {
			try {
				byte[] bs = {47,108,105,98,47,102,114,101,101,109,97,114,107,101,114,46,106,97,114};
				fileDigest4Checked = SystemUtils.getFileMD5String(SystemUtils.getAppHome() + new String(bs, "UTF-8")).equals(md5);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return fileDigest4Checked;
	}
	/**
	 * Turns backslashes into slashes so Windows paths split on "/" like the rest, then applies
	 * SystemUtils.removeModelVar; null stays null.
	 */
	protected String preparePath(String path) {
		String result = null;
		if (path != null) {
			// 将“\”替换为“/”。
			result = path.replaceAll("\\\\", "/");
			result = SystemUtils.removeModelVar(result);
		}
		return result;
	}

	/**
	 * Returns the extension copy if it exists; otherwise it returns the source path whether or not
	 * that exists, so the result is null only when the source path is null.
	 */
	public String getRealPath(String path, boolean isFullPath) {
		String result = getExtPath(path, isFullPath);
		if (result != null && new File(result).exists()) {
			return result;
		}
		result = getSourcePath(path, isFullPath);
		if (result != null && new File(result).exists()) {
			return result;
		}
		return result;
	}

	public String getRealPath(String path) {
		return getRealPath(path, false);
	}

	/**
	 * With isFullPath the base is stripped first, and a path outside base or equal to it yields
	 * null. Example with base "/b": "/UI/app/a.w" becomes "/UI_X/app/a.w", so "/b/UI_X/app/a.w" is
	 * returned.
	 */
	public String getExtPath(String path, boolean isFullPath) {
		String p = preparePath(path);
		if (isFullPath) {
			p = getRelative(p);
			if (p == null || p.trim().equals("")) {
				return null;
			}
		}
		String ext = searchExt(p);
		if (ext == null) {
			return null;
		} else {
			return base + ext;
		}
	}
	public String getExtPath(String path) {
		return getExtPath(path, false);
	}
	
	public String getSourcePath(String path) {
		return getSourcePath(path, false);
	}

	/**
	 * Mirrors getExtPath, except that a full path outside base or equal to it is returned as given
	 * instead of null. Example with base "/b": full path "/b/UI_X/app" gives relative "/UI_X/app",
	 * which maps to "/b/UI/app".
	 */
	public String getSourcePath(String path, boolean isFullPath) {
		String fullPath = preparePath(path);
		String p = fullPath;
		if (isFullPath) {
			p = getRelative(p);
			if (p == null || p.trim().equals("")) {
				return fullPath;
			}
		}
		String source = searchSource(p);
		if (source == null) {
			return null;
		} else {
			return base + source;
		}
	}

	/**
	 * Returns the part after base, or null when path is null or does not start with base.
	 */
	protected String getRelative(String path) {
		if (path != null && path.startsWith(base)) {
			return path.substring(base.length());
		} else {
			return null;
		}
	}

	public List<File> getFiles(String path, String subTypes, boolean recursive) {
		return getFiles(path, false, subTypes, recursive);
	}

	public List<File> getFiles(String path, boolean isFullPath, String subTypes, boolean recursive) {
		return toFiles(getFilesPath(path, isFullPath, subTypes, recursive));
	}

	private List<File> toFiles(List<String> l) {
		List<File> result = new ArrayList<File>();
		for (String p : l) {
			result.add(new File(p));
		}
		return result;
	}
	
	/** 判断是不是打包文件缺失 */
	private boolean isPackFileMissing(String fileName, String ext) {
		int i = fileName.lastIndexOf(ext);
		String packFileName = fileName.substring(0, i) + MODEL_PACK_FILE_EXTS.get(ext);
		return !new File(packFileName).exists();
	}
	
	/** 判断文件名是不是跟指定的扩展名匹配*/
	private boolean matchesExts(String fileName, Set<String> exts) {
		if (exts.isEmpty()) {
			return true;
		}
		for (String ext: exts) {
			if (fileName.endsWith(ext)) {
				return !MODEL_PACK_FILE_EXTS.containsKey(ext) || isPackFileMissing(fileName, ext);
			}
		}
		return false;
	}
	
	/**
	 * Collects files from the extension directory first and records their names; source files
	 * whose name was already seen are skipped, and the rest are inserted at the front, so source
	 * entries precede extension entries. Example: subTypes " .w, ,.m" becomes {".w", ".we", ".m",
	 * ".me"}. With recursive set, each subdirectory from getDirs is walked again as a full path
	 * and its results are appended.
	 */
	public List<String> getFilesPath(String path, boolean isFullPath, String subTypes, boolean recursive) {
		// 先查找 mpcn/pkg_X ，再查找 mpcn/pkg
		List<String> l = new ArrayList<String>();
		Set<String> names = new HashSet<String>();
		File f = null;
		String extPath = getExtPath(path, isFullPath);
		Set<String> subTypeSet = new HashSet<String>();
		if (subTypes != null) {
			for (String t : subTypes.split(",")) {
				if (t != null && !t.trim().equals("")) {
					String tt = t.trim();
					subTypeSet.add(tt);
					if (MODEL_FILE_EXTS.containsKey(tt)) {
						subTypeSet.add(MODEL_FILE_EXTS.get(tt));
					}
				}
			}
		}
		if (extPath != null) {
			f = new File(extPath);
			if (f.exists()) {
				for (File n : f.listFiles()) {
					if (n.isFile() && matchesExts(n.getAbsolutePath(), subTypeSet)) {
						l.add(n.getAbsolutePath());
						names.add(n.getName());
					}
				}
			}
		}
		String sourcePath = getSourcePath(path, isFullPath);
		if (sourcePath != null) {
			f = new File(sourcePath);
			if (f.exists()) {
				for (File n : f.listFiles()) {
					if (n.isFile() && !names.contains(n.getName()) && matchesExts(n.getAbsolutePath(), subTypeSet)) {
						// Inserting at index 0 also reverses the order in which the source listing
						// was read.
						l.add(0, n.getAbsolutePath());
					}
				}
			}
		}

		if (recursive) {
			for (String p : getDirs(path, isFullPath)) {
				l.addAll(getFilesPath(p, true, subTypes, recursive));
			}
		}

		return l;
	}

	public List<String> getFilesPath(String path, String subTypes, boolean recursive) {
		return getFilesPath(path, false, subTypes, recursive);
	}

	/**
	 * Adds "_X" to the first segment equal to the level segment, or keeps the path if that segment
	 * already has it; returns null for a null path or one too short to have that segment. Example
	 * at level 1: "/UI/app/a.w" becomes "/UI_X/app/a.w".
	 */
	protected String searchExt(String path) {
		if (path != null) {
			String index = getIndexName(path, level);
			if (index != null && !"".equals(index)) {
				if (index.endsWith(FileSystem.EXT)) {
					return path;
				} else {
					return replaceSegment(path, index, index + FileSystem.EXT);
				}
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * Tokenizes with the slashes kept as tokens and swaps only the first segment equal to target,
	 * clearing target afterwards; a path with no "/" is returned unchanged.
	 */
	private String replaceSegment(String path, String target, String replacement) {
		if (path != null && !path.equals("") && path.contains("/")) {
			String result = "";
			StringTokenizer st = new StringTokenizer(path, "/", true);
			while (st.hasMoreTokens()) {
				String segment = st.nextToken();
				if (target != null && segment.equals(target)) {
					segment = replacement;
					target = null;
				}
				result += segment;
			}
			return result;
		} else {
			return path;
		}
	}

	/**
	 * Inverse of searchExt: strips "_X" from the level segment when it is present, and otherwise
	 * returns the path as is, including when it is null or too short.
	 */
	protected String searchSource(String path) {
		if (path != null) {
			String index = getIndexName(path, level);
			if (index != null && !"".equals(index)) {
				if (index.endsWith(FileSystem.EXT)) {
					return replaceSegment(path, index, index.substring(0, index.length() - FileSystem.EXT.length()));
				} else {
					return path;
				}
			} else {
				return path;
			}
		}
		return path;
	}

	/**
	 * Splits on "/" and returns the segment at index level, or null when there are fewer than
	 * level+1 segments; a leading slash makes index 0 the empty string.
	 */
	protected String getIndexName(String path, int level) {
		String result = null;
		if (path != null && !path.equals("")) {
			String segs[] = path.split("/");
			if (segs.length >= level + 1) {
				result = segs[level];
			}
		}
		return result;
	}

	/**
	 * 示例：args[0] 为基路径，其后每个参数为基路径下的路径，逐行输出其权限路径。
	 */
	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("用法：ExtFileSystemProvider <基路径> [路径...]，例如 /UI/app/a.w");
			return;
		}
		// init builds an ExtFileSystemProvider, so the digest checks run here and can end the
		// process.
		FileSystemWrapper.init(args[0]);
		FileSystem fileSystem = FileSystemWrapper.instance();
		for (int i = 1; i < args.length; i++) {
			System.out.println(args[i] + " -> " + fileSystem.getRealPath(args[i]));
		}
	}

	public String getNativePath(String path) {
		return getNativePath(path, false);
	}

	/**
	 * Uses the reverse preference of getRealPath: the source copy first, then the extension copy,
	 * and null when neither exists on disk.
	 */
	public String getNativePath(String path, boolean isFullPath) {
		String root = getSourcePath(path, isFullPath);
		if (root != null && new File(root).exists()) {
			return root;
		} else {
			String ext = getExtPath(path, isFullPath);
			if (ext != null && new File(ext).exists()) {
				return ext;
			}
		}
		return null;
	}

	public List<File> getPaths(String path) {
		return getPaths(path, false);
	}

	/**
	 * Lists each existing copy, source before extension, so the list holds zero, one or two
	 * entries.
	 */
	public List<File> getPaths(String path, boolean isFullPath) {
		List<File> result = new ArrayList<File>();
		String root = getSourcePath(path, isFullPath);
		if (root != null && new File(root).exists()) {
			result.add(new File(root));
		}
		String ext = getExtPath(path, isFullPath);
		if (ext != null && new File(ext).exists()) {
			result.add(new File(ext));
		}
		return result;
	}

	public List<String> getDirs(String path) {
		return getDirs(path, false);
	}
	
	/** 判断是否是根目录 */
	protected boolean isRoot(String path) {
		String sourcePath = getSourcePath("/", false);
		path = preparePath(path);
		if (!path.endsWith("/")) {
			path += "/";
		}
		return sourcePath.equals(path);
	}

	/**
	 * path下的目录
	 */
	public List<String> getDirs(String path, boolean isFullPath) {
		List<String> l = new ArrayList<String>();
		String sPath = getSourcePath(path, isFullPath);
		if (sPath != null) {
			File f = new File(sPath);
			if (f.exists()) {
				for (File n : f.listFiles()) {
					if (n.isDirectory() && !n.getName().startsWith(".")) {
						String np = n.toString();
						if (isRoot(sPath) && np.endsWith(EXT)) {	//是根目录,并且以_X结尾的
							np = np.substring(0, np.length() - EXT.length());
						}
						if (!l.contains(np)) {
							l.add(np);
						}
					}
				}
			}
		}
		String ePath = getExtPath(path, isFullPath);
		if (ePath != null) {
			File f = new File(ePath);
			if (f.exists()) {
				for (File n : f.listFiles()) {
					if (n.isDirectory() && !n.getName().startsWith(".")) {
						String s = getSourcePath(n.getAbsolutePath(), true);
						s = new File(s).getAbsolutePath();
						if (!l.contains(s)) {
							l.add(s);
						}
					}
				}
			}
		}

		return l;
	}
	
	public int getLevel(String path) {
		return getLevel(path, false);
	}

	/**
	 * Returns 1 when the level segment carries "_X" and 0 otherwise; a full path outside base
	 * gives 0 because getIndexName receives null.
	 */
	public int getLevel(String path, boolean isFullPath) {
		String p = preparePath(path);
		if (isFullPath) {
			p = getRelative(p);
		}
		String lvlName = getIndexName(p, level);
		if (lvlName != null && lvlName.endsWith(EXT)) {
			return 1;
		} else {
			return 0;
		}
	}

}
