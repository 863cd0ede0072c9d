/*
 * Provides file-system helpers for an Android app, built around one storage root: external storage
 * when it is mounted, otherwise the app's cache directory. createDirectory and createFile validate
 * a relative path, then create it one level at a time under that root, granting owner-only read,
 * write and execute to each directory or file they newly create. Other methods copy, list, check
 * and delete files. The validating methods report bad input or failure with a short Toast and
 * return null or false rather than throwing, so they need a Context and a thread that can show
 * Toasts. deleteDirectory relies on the private recursive delete, and copyFile relies on the quiet
 * close helper.
 */
package com.welretor.util.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @类说明 文件操作类
 */
@SuppressLint("NewApi")
public class FileUtils2 {

	/**
	 * 递归删除文件夹下所有文件，包括子文件夹
	 */
	private void deleteRecursively(File f) {
		// Plain files are deleted at once. Directories are emptied first, because File.delete does
		// not remove a directory that still has entries.
		if (f.isFile()) {
			f.delete();
		} else if (f.isDirectory()) {
			File[] childs = f.listFiles();  //查询下级文件
			// listFiles returns null when the path cannot be listed. Both that case and an empty
			// directory go straight to deleting the directory itself.
			if (childs == null || childs.length == 0) {
				f.delete(); //删除文件
				return;
			}
			// Children are removed depth-first, so the directory is empty by the time it is
			// deleted below.
			for (File child : childs) {
				deleteRecursively(child);
			}
			f.delete();
		}
	}
	
	/**
	 * Skips null and prints, rather than rethrows, an IOException, so it can run in a finally
	 * block without replacing an exception already in flight.
	 */
	private void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 for a missing path, 1 for a file, and 2 for anything else that exists.
	 */
	public int getPathType(String path){
		File file = new File(path);
		if (!file.exists()) 
			return 0;   //路径不存在
		else if(file.isFile())
			return 1;	 //路径为文件
		else
			return 2;	 //路径为文件夹
	}
	
	/**
	 * 创建sdcard或内存的文件目录，sdcard不可用时创建到内存中的Cache目录中
	 * @param dirName 文件夹目录格式"data/cache/batch1";或"batch3"
	 * @return
	 */
	public File createDirectory(Context context, String dirName){
		File file = null;
		//获取sd卡或内存路径
		if(!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)){
			Toast.makeText(context, "sdCard目录不存在，文件将创建在内存目录！", Toast.LENGTH_SHORT).show();
		}
		// Same root choice as getStorageRoot, with no trailing separator.
		String rootPath = (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) ? (Environment.getExternalStorageDirectory().getAbsolutePath()) : context.getCacheDir().getAbsolutePath();
		// An empty name, a "//", or a leading or trailing slash each show a Toast and leave the
		// result null.
		if(dirName==null|| "".equals(dirName.trim()))
			Toast.makeText(context, "请指定文件夹名", Toast.LENGTH_SHORT).show();
		else if (dirName.contains("//"))
			Toast.makeText(context, "文件夹目录路径不正确", Toast.LENGTH_SHORT).show();
		//文件目录不能以  /开头或结尾
		else if (dirName.startsWith("/")||dirName.endsWith("/"))
			Toast.makeText(context, "文件目录不能以  /开头或结尾", Toast.LENGTH_SHORT).show();
		else {
			if(dirName.contains("/")){
				// File.mkdir creates only one level, so every prefix is made in order. For
				// "data/cache/batch1" under root R: i=0 makes R/data, i=1 makes R/data/cache, i=2
				// makes R/data/cache/batch1.
				String[] dirList = dirName.split("/");
				for (int i = 0; i < dirList.length; i++) {
					if (0 != i) {
						StringBuffer sBuffer = new StringBuffer();
						sBuffer.append(rootPath);
						for (int j = 0; j <= i; j++) {
							sBuffer.append("/" + dirList[j]);
						}
						File muliteFile = new File(sBuffer.toString());
						if (!muliteFile.exists()) {
							muliteFile.mkdir();
							muliteFile.canExecute();
							// ownerOnly=true grants execute, read and write to the app alone. This
							// applies only to directories this call creates, not existing ones.
							muliteFile.setExecutable(true, true);
							muliteFile.setReadable(true, true);
							muliteFile.setWritable(true, true);
						}
					} else {
						// Index 0 has no earlier segments, so its path is just the root plus the
						// first segment.
						File muliteFile = new File(rootPath + "/" + dirList[0]);
						if (!muliteFile.exists()) {
							muliteFile.mkdir();
							muliteFile.canExecute();
							muliteFile.setExecutable(true, true);
							muliteFile.setReadable(true, true);
							muliteFile.setWritable(true, true);
						}
					}
				}				
			}else{
				File muliteFile = new File(rootPath + "/" + dirName);
				if (!muliteFile.exists()) {
					muliteFile.mkdir();
					muliteFile.canExecute();
					muliteFile.setExecutable(true, true);
					muliteFile.setReadable(true, true);
					muliteFile.setWritable(true, true);
				}
			}
			// Success is judged by whether the full path exists afterwards, not by mkdir's result.
			// A directory that already existed is also returned.
			file = new File(rootPath + "/" + dirName);
			if(!file.exists())
				file=null;
		}
		return file;
	}
	
	/**
	 * 创建sdcard或内存的文件
	 * @param dirName 文件所在目录, 为空时直接创建在根目录下
	 * @param fileName 文件名, 不能以 /开头或结尾
	 * @return
	 * @throws IOException
	 */
	public File createFile(Context context, String dirName, String fileName) throws IOException{
		File file = null;
		//获取sd卡路径
		if(!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)){
			Toast.makeText(context, "sdCard目录不存在，文件将创建在内存目录！", Toast.LENGTH_SHORT).show();
		}
		String rootPath = (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) ? (Environment.getExternalStorageDirectory().getAbsolutePath()) : context.getCacheDir().getAbsolutePath();
		if (fileName == null || "".equals(fileName.trim()))
			Toast.makeText(context, "请指定文件名", Toast.LENGTH_SHORT).show();
		else if (fileName.startsWith("/") || fileName.endsWith("/"))
			Toast.makeText(context, "文件不能以  /开头或结尾", Toast.LENGTH_SHORT).show();
		else {
			// With no directory, the file goes directly under the root. createNewFile leaves an
			// existing file untouched, and the returned File still points to it. IOException from
			// it propagates to the caller.
			if(dirName==null||"".equals(dirName.trim())) {
				file = new File(rootPath + "/" + fileName);
				file.createNewFile();
				file.canExecute();
				file.setExecutable(true, true);
				file.setReadable(true, true);
				file.setWritable(true, true);
			}
			else{
				// These checks match createDirectory. On failure a Toast is shown and null is
				// returned without creating anything.
				if (dirName.contains("//"))
					Toast.makeText(context, "文件目录路径不正确", Toast.LENGTH_SHORT)
							.show();
				else if (dirName.startsWith("/") || dirName.endsWith("/"))
					Toast.makeText(context, "文件目录不能以  /开头或结尾",
							Toast.LENGTH_SHORT).show();
				else {
					// Same level-by-level walk as createDirectory: a single segment needs one
					// mkdir, and a nested path creates each prefix in turn.
					if(!dirName.contains("/")){
						File muliteFile = new File(rootPath + "/" +dirName);
						if (!muliteFile.exists()) {
							muliteFile.mkdir();
							muliteFile.canExecute();
							muliteFile.setExecutable(true, true);
							muliteFile.setReadable(true, true);
							muliteFile.setWritable(true, true);
						}
					}
					else{
						String[] dirList = dirName.split("/");
						for (int i = 0; i < dirList.length; i++) {
							if (0 != i) {
								StringBuffer sBuffer = new StringBuffer();
								sBuffer.append(rootPath);
								for (int j = 0; j <= i; j++) {
									sBuffer.append("/" + dirList[j]);
								}
								File muliteFile = new File(sBuffer.toString());
								if (!muliteFile.exists()) {
									muliteFile.mkdir();
									muliteFile.canExecute();
									muliteFile.setExecutable(true, true);
									muliteFile.setReadable(true, true);
									muliteFile.setWritable(true, true);
								}
							} else {
								File muliteFile = new File(rootPath + "/"
										+ dirList[0]);
								if (!muliteFile.exists()) {
									muliteFile.mkdir();
									muliteFile.canExecute();
									muliteFile.setExecutable(true, true);
									muliteFile.setReadable(true, true);
									muliteFile.setWritable(true, true);
								}
							}
						}					
					}
					// The file is created only if the whole directory chain exists after the walk.
					// Otherwise the result is null.
					String dirPath= rootPath + "/" + dirName;
					if(new File(dirPath).exists()){
						file = new File(dirPath+ "/" + fileName);
						file.createNewFile();
						file.canExecute();
						file.setExecutable(true, true);
						file.setReadable(true, true);
						file.setWritable(true, true);
					}else{
						file=null;
					}
				}
			}
		}
		return file;
	}
	
	
	/**
	 * 获取sdCard和内存的root目录, 如果是sdCard卡不存在, 返回内存的Cache路径
	 * @param context
	 * @return
	 */
	public String getStorageRoot(Context context){
		return (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) ? (Environment.getExternalStorageDirectory().getAbsolutePath()) : context.getCacheDir().getAbsolutePath();
	}
	
	/**
	 * 获取sdcard或内存的root目录的路径(根据参数情况获取sd卡或内存卡的路径)
	 * @param context
	 * @param useSD true为sdcard路径, false为内存的路径
	 * @return
	 */
	public String getRootPath(Context context, boolean useSD){
		// Unlike getStorageRoot, this does not check the mount state. It appends File.separator so
		// that a file name can be joined directly onto the result.
		String result = null;
		if(useSD)
			result = Environment.getExternalStorageDirectory()
					+ File.separator;
		else
			result = context.getCacheDir()
					+ File.separator;
		return result;
	}
	
	/**
	 * 复制文件
	 * @param context
	 * @param source 源文件
	 * @param dest 目标文件
	 * @param overWrite 是否允许覆盖
	 */
	public void copyFile(Context context, File source, File dest, Boolean overWrite) {
		// Checks run in order: exists, is a file, is readable. The first one that fails shows its
		// Toast and nothing is copied.
		if (!source.exists()) {
			Toast.makeText(context, "无法找到源文件", Toast.LENGTH_SHORT).show();
		}else if (!source.isFile()) {
			Toast.makeText(context, "该资源不是文件", Toast.LENGTH_SHORT).show();
		}else if (!source.canRead()){			
			Toast.makeText(context, "源文件不可读", Toast.LENGTH_SHORT).show();
		}else{
			// Missing parent directories of the destination are created first.
			if (!dest.getParentFile().exists())
				dest.getParentFile().mkdirs();
			// overWrite is unboxed here, so a null value throws NullPointerException. An existing
			// destination is deleted when overwriting; otherwise a Toast is shown and the method
			// returns.
			if (dest.exists() && overWrite)
				dest.delete();
			else if (dest.exists()) {
				Toast.makeText(context, "目标文件已存在", Toast.LENGTH_SHORT).show();
				return;
			}
	
			FileInputStream in = null;
			FileOutputStream out = null;
			try {
				in = new FileInputStream(source);
				out = new FileOutputStream(dest);
	
				// Copies in 1024-byte chunks. read returns -1 at end of stream, which ends the
				// loop.
				byte[] buffer = new byte[1024];
				int read;
	
				while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
	
				// Both streams are closed before the success Toast. The finally block closes them
				// again, which has no further effect on these streams.
				in.close();
				out.close();
	
				Toast.makeText(context, "文件复制成功", Toast.LENGTH_SHORT).show();
	
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "文件复制失败："+ e.getMessage(), Toast.LENGTH_SHORT).show();
			} finally {
				closeQuietly(in);
				closeQuietly(out);
			}
		}
	}
	
	/**
	 * 检查文件是否存在
	 * @param dirPath 目录路径
	 * @param fileName 文件名
	 * @return true 存在
	 */
	public boolean fileExists(String dirPath, String fileName){
		// The two parts are joined with no separator, so dirPath must end with one, as
		// getRootPath's result does.
		String destFileTemp =  dirPath + fileName;
		return new File(destFileTemp).exists();
	}
	
	/**
	 * 获取sd卡或内存的FilePath, null表示路径不存在
	 * @param context
	 * @return
	 */
	public String getRootPathOrNull(Context context, boolean useSD){
		// Returns null only when external storage is requested but not mounted. The cache path is
		// always returned for useSD false.
		String result = null;
		String sdStatus = Environment.getExternalStorageState();
		if(useSD){
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				return null;
			}else{
				result = Environment.getExternalStorageDirectory().getAbsolutePath();	
			}
		}else
			result = context.getCacheDir().getAbsolutePath();
		return result;
	}
	
	/**
	 * 将path下的文件组成list返回, null表示路径不存在
	 * @param context
	 * @param dirPath 目录路径
	 * @return list
	 */
	public List listFilePaths(Context context, String dirPath){
		// Returns null for invalid input or a missing path. An existing path that cannot be
		// listed, such as a plain file, gives an empty list.
		List result = null;
		if(dirPath==null||"".equals(dirPath.trim()))
			Toast.makeText(context, "请指定文件夹名", Toast.LENGTH_SHORT)
					.show();
		else if (dirPath.contains("//"))
			Toast.makeText(context, "文件夹目录路径不正确", Toast.LENGTH_SHORT)
					.show();
		else{
			File file = new File(dirPath);
			if(file.exists()){
				result = new ArrayList();
				File files[] = file.listFiles();
				for(int i=0; files != null && i<files.length;i++){
					// Entries are added in the reverse of listFiles' order. Each is dirPath joined
					// directly to the name, so dirPath needs a trailing separator.
					result.add(dirPath+files[files.length-1-i].getName());
				}
			}else{
				Toast.makeText(context, "文件夹目录路径不存在", Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}
	
	/**
	 * 删除文件
	 * @param context
	 * @param filePath 文件路径
	 * @return
	 */
	public boolean deleteFile(Context context, String filePath){
		// Returns false for an empty path, a missing path or a directory. Otherwise it returns
		// File.delete's result.
		boolean result = false;
		if(filePath==null||"".equals(filePath.trim()))
			Toast.makeText(context, "请指定文件名", Toast.LENGTH_SHORT).show();
		else{
			File file=new File(filePath);
			if(file.exists()){
				if(file.isFile()){
					try{
						result=file.delete();
					}catch(Exception e){
						e.printStackTrace();
					}

				}else{
					Toast.makeText(context, "该路径不是文件类型", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}
	
	/**
	 * 删除文件夹和文件夹里面的文件
	 * @param context
	 * @param dirPath 文件夹路径
	 * @return
	 */
	public boolean deleteDirectory(Context context, String dirPath) {
		// Returns true once the recursive delete finishes without throwing, even if some
		// individual deletes did not succeed. A plain file path is deleted too.
		boolean result = false;
		if(dirPath==null||"".equals(dirPath.trim()))
			Toast.makeText(context, "请指定文件名", Toast.LENGTH_SHORT).show();
		else{
			File dirFile = new File(dirPath);
			// 如果对应的文件不存在，则退出
			if (!dirFile.exists()) {
				Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
			} else {
				try{
					deleteRecursively(dirFile);
					result=true;
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return result;
	}

}
