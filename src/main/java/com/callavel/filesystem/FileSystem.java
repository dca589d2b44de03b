package com.callavel.filesystem;

import java.io.File;
import java.util.List;

/**
 * <dl>
 * <dt>用户文件系统接口</dt>
 * <dd>描述： 提供扩展空间的文件系统访问。1、提供基于扩展空间和用户外部空间的文件系统查寻服务</dd>
 * </dl>
 */

public interface FileSystem {
	
	/**
	 * Suffix that marks the extension copy of a path segment, so "pkg" becomes "pkg_X".
	 * ExtFileSystemProvider appends or strips it on the segment chosen by its level, and getLevel
	 * reports 1 when that segment carries it.
	 */
	public final static String EXT ="_X";
	
	/**
	 * In ExtFileSystemProvider the base uses "/" separators and is matched as a plain string
	 * prefix. A path passed with isFullPath must start with exactly this string, or it is treated
	 * as outside the file system.
	 */
	public String getBase();

	/** 获得给定路径的模型文件层次值 */
	public int getLevel(String path);
	
	/** 获得给定路径的模型文件层次值 */
	public int getLevel(String path, boolean isFullPath);

	/**
	 * 根据给定的相对路径，返回实际的文件系统权限路径。
	 * 
	 * @param path
	 *            资源相对路径，例如 model/business/register.business 或
	 *            /model/business/register.business。其中 model/business为相应模型的包路径。
	 * @return 权限路径。
	 */
	public String getRealPath(String path);
	
	/**
	 * 根据给定的相对路径，返回实际的文件系统权限路径。
	 * 
	 * @param path
	 *            资源相对路径，例如 model/business/register.business 或
	 *            /model/business/register.business。其中 model/business为相应模型的包路径。
	 * @param isFullPath 如果isFullPath=true，则需要path是完整路径(包含基路径)。
	 * @return 权限路径。
	 */
	public String getRealPath(String path, boolean isFullPath);
	
	/**
	 * 根据给定的相对路径，返回存在的原始文件路径。
	 * 如果找不到存在的路径，返回null。
	 * @param path
	 *            资源相对路径，例如 model/business/register.business 或
	 *            /model/business/register.business。其中 model/business为相应模型的包路径。
	 * @return 原始文件路径
	 */	
	public String getNativePath(String path);
	
	/**
	 * 根据给定的相对路径，返回存在的原始文件路径。
	 * 如果找不到存在的路径，返回null。
	 * @param path
	 *            资源相对路径，例如 model/business/register.business 或
	 *            /model/business/register.business。其中 model/business为相应模型的包路径。
	 * @param isFullPath 如果isFullPath=true，则需要path是完整路径(包含基路径)。
	 * @return 原始文件路径
	 */	
	public String getNativePath(String path, boolean isFullPath);
	
	
	/**
	 * 根据给定的相对路径，返回存在的路径列表。
	 * @param path
	 *            资源相对路径，例如 model/business/register.business 或
	 *            /model/business/register.business。其中 model/business为相应模型的包路径。
	 * @return 与给定的相对路径匹配的路径列表。
	 */	
	public List<File> getPaths(String path);
	
	/**
	 * 根据给定的相对路径，返回存在的路径列表。
	 * @param path
	 *            资源相对路径，例如 model/business/register.business 或
	 *            /model/business/register.business。其中 model/business为相应模型的包路径。
	 * @param isFullPath 如果isFullPath=true，则需要path是完整路径(包含基路径)。
	 * @return 与给定的相对路径匹配的路径列表。
	 */	
	public List<File> getPaths(String path, boolean isFullPath);

	/**
	 * 根据给定的相对路径，返回匹配子类型的文件路径列表。
	 * 
	 * @param path
	 *            资源相对路径，例如 model/business 或 /model/business。若给定的路径为相对路径，则此相对路径是相对于base的。
	 *            其中 model/business 为相应模型的包路径。
	 * @param subTypes
	 *            以逗号分隔的扩展名列表，例如 .m,.w；为空则不过滤。
	 * @param recursive
	 *            是否递归的获取满足条件的文件列表。
	 * @return 与给定的路径匹配的文件路径列表。
	 */
	public List<String> getFilesPath(String path, String subTypes, boolean recursive);
	
	/**
	 * 根据给定的相对路径，返回匹配子类型的文件路径列表。
	 * 
	 * @param path
	 *            资源相对路径，例如 model/business 或 /model/business。若给定的路径为相对路径，则此相对路径是相对于base的。
	 *            其中 model/business 为相应模型的包路径。
	 * @param isFullPath 如果isFullPath=true，则需要path是完整路径(包含基路径)。
	 * @param subTypes
	 *            以逗号分隔的扩展名列表，例如 .m,.w；为空则不过滤。
	 * @param recursive
	 *            是否递归的获取满足条件的文件列表。
	 * @return 与给定的路径匹配的文件路径列表。
	 */
	public List<String> getFilesPath(String path, boolean isFullPath, String subTypes, boolean recursive);
	
	/**
	 * 根据给定的相对路径，返回匹配子类型的文件列表。
	 * 
	 * @param path
	 *            资源相对路径，例如 model/business 或 /model/business。若给定的路径为相对路径，则此相对路径是相对于base的。
	 *            其中 model/business 为相应模型的包路径。
	 * @param subTypes
	 *            以逗号分隔的扩展名列表，例如 .m,.w；为空则不过滤。
	 * @param recursive
	 *            是否递归的获取满足条件的文件列表。
	 * @return 与给定的路径匹配的文件列表。
	 */
	public List<File> getFiles(String path, String subTypes, boolean recursive);

	/**
	 * 根据给定的相对路径，返回匹配子类型的文件列表。
	 * 
	 * @param path
	 *            资源相对路径，例如 model/business 或 /model/business。若给定的路径为相对路径，则此相对路径是相对于base的。
	 *            其中 model/business 为相应模型的包路径。
	 * @param isFullPath 如果isFullPath=true，则需要path是完整路径(包含基路径)。
	 * @param subTypes
	 *            以逗号分隔的扩展名列表，例如 .m,.w；为空则不过滤。
	 * @param recursive
	 *            是否递归的获取满足条件的文件列表。
	 * @return 与给定的路径匹配的文件列表。
	 */
	public List<File> getFiles(String path, boolean isFullPath, String subTypes, boolean recursive);

	/**
	 * 获取指定节点下的所有子目录。
	 * 
	 * @param path
	 *            指定路径。
	 * @return 子目录列表。
	 */
	public List<String> getDirs(String path);

	/**
	 * 获取指定节点下的所有子目录。
	 * 
	 * @param path
	 *            指定路径。
	 * @param isFullPath 如果isFullPath=true，则需要path是完整路径(包含基路径)。
	 * @return 子目录列表。
	 */
	public List<String> getDirs(String path, boolean isFullPath);
	
	/**
	 * 根据给定的相对路径，返回扩展空间中的文件路径。
	 * @param path
	 */
	public String getExtPath(String path);
	
	
	/**
	 * 根据给定的相对路径，返回扩展空间中的文件路径。
	 * @param path
	 * @param isFullPath 如果isFullPath=true，则需要path是完整路径(包含基路径)。
	 */
	public String getExtPath(String path, boolean isFullPath);
	
	/**
	 * 基于权限路径返回文件系统根路径中的访问路径。
	 * @param path
	 */
	public String getSourcePath(String path);
	
	/**
	 * 基于权限路径返回文件系统根路径中的访问路径。
	 * @param path
	 * @param isFullPath 如果isFullPath=true，则需要path是完整路径(包含基路径)。
	 */
	public String getSourcePath(String path, boolean isFullPath);

}
