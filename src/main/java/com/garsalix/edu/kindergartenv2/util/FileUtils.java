/*
 * Static helpers for an Android app's file handling. They read streams and files into byte arrays,
 * re-encode image files over 1 MiB as smaller JPEGs, classify paths by extension, hash strings
 * with a table-driven 64-bit CRC, and copy, append, scan and delete files. The header map, the
 * extension map and the CRC table are static state built on first use, so callers need no setup
 * call. FileZipByte chains FileToByte, bytesToHexString and IsImgType to decide whether to
 * recompress. The media-scanner helpers pass paths to the system either through
 * MediaScannerConnection or through a scan broadcast.
 */
package com.garsalix.edu.kindergartenv2.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.garsalix.edu.kindergartenv2.comm.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so the lazily built maps and the CRC table are shared by all callers in
 * the process.
 */
public class FileUtils {

	// 文件扩展名常量
	public static final String FILE_EXTENSION_DOC = ".doc";

	/**
	 * Each extension constant is a leading dot plus lowercase letters, the same form getFileType
	 * builds before its map lookup.
	 */
	public static final String FILE_EXTENSION_TXT = ".txt";

	public static final String FILE_EXTENSION_MP1 = ".mp1";

	public static final String FILE_EXTENSION_MP2 = ".mp2";

	public static final String FILE_EXTENSION_MP3 = ".mp3";

	public static final String FILE_EXTENSION_AMR = ".amr";

	public static final String FILE_EXTENSION_WMA = ".wma";

	public static final String FILE_EXTENSION_WAV = ".wav";

	public static final String FILE_EXTENSION_MID = ".mid";
	public static final String FILE_EXTENSION_RMI = ".rmi";

	public static final String FILE_EXTENSION_MOD = ".mod";

	public static final String FILE_EXTENSION_VOC = ".voc";

	public static final String FILE_EXTENSION_SND = ".snd";

	public static final String FILE_EXTENSION_AU = ".au";
	public static final String FILE_EXTENSION_AIF = ".aif";
	public static final String FILE_EXTENSION_AIFF = ".aiff";

	public static final String FILE_EXTENSION_CMF = ".cmf";

	public static final String FILE_EXTENSION_AAC = ".aac";

	public static final String FILE_EXTENSION_CDA = ".cda";

	public static final String FILE_EXTENSION_RA = ".ra";

	public static final String FILE_EXTENSION_RAM = ".ram";

	public static final String FILE_EXTENSION_RCP = ".rcp";

	public static final String FILE_EXTENSION_APE = ".ape";

	public static final String FILE_EXTENSION_AC3 = ".ac3";

	public static final String FILE_EXTENSION_OGG = ".ogg";

	public static final String FILE_EXTENSION_FLAC = ".flac";

	public static final String FILE_EXTENSION_M4A = ".m4a";

	public static final String FILE_EXTENSION_PCM = ".pcm";
	public static final String FILE_EXTENSION_MKA = ".mka";

	// 视频
	public static final String FILE_EXTENSION_MP4 = ".mp4";

	public static final String FILE_EXTENSION_AVI = ".avi";

	public static final String FILE_EXTENSION_MPG = ".mpg";

	public static final String FILE_EXTENSION_MPEG = ".mpeg";

	public static final String FILE_EXTENSION_RM = ".rm";

	public static final String FILE_EXTENSION_MLV = ".mlv";
	public static final String FILE_EXTENSION_VOB = ".vob";

	public static final String FILE_EXTENSION_M2V = ".m2v";
	public static final String FILE_EXTENSION_MPE = ".mpe";

	public static final String FILE_EXTENSION_RMVB = ".rmvb";

	public static final String FILE_EXTENSION_MOV = ".mov";

	public static final String FILE_EXTENSION_QT = ".qt";

	public static final String FILE_EXTENSION_WMV = ".wmv";

	// 拓展
	public static final String FILE_EXTENSION_MKV = ".mkv";

	public static final String FILE_EXTENSION_DIVX = ".divx";

	public static final String FILE_EXTENSION_XVID = ".xvid";

	// 3GP
	public static final String FILE_EXTENSION_3GP = ".3gp";

	// FLV
	public static final String FILE_EXTENSION_FLV = ".flv";

	// F4V
	public static final String FILE_EXTENSION_F4V = ".f4v";

	// MTS
	public static final String FILE_EXTENSION_MTS = ".mts";

	// TS
	public static final String FILE_EXTENSION_TS = ".ts";

	// OGM
	public static final String FILE_EXTENSION_OGM = ".ogm";

	// M2TS
	public static final String FILE_EXTENSION_M2TS = ".m2ts";

	/**
	 * Image and drawing extensions; initHashMap maps each of them to SyncFile.TYPE_FILE_PHOTO.
	 */
	public static final String FILE_EXTENSION_JPEG = ".jpeg";
	public static final String FILE_EXTENSION_BMP = ".bmp";
	public static final String FILE_EXTENSION_JPG = ".jpg";
	public static final String FILE_EXTENSION_GIF = ".gif";
	public static final String FILE_EXTENSION_PSD = ".psd";
	public static final String FILE_EXTENSION_PNG = ".png";
	public static final String FILE_EXTENSION_SWF = ".swf";
	public static final String FILE_EXTENSION_SVG = ".svg";
	public static final String FILE_EXTENSION_DXF = ".dxf";
	public static final String FILE_EXTENSION_DMF = ".dmf";
	public static final String FILE_EXTENSION_WMF = ".wmf";
	public static final String FILE_EXTENSION_EMF = ".emf";
	public static final String FILE_EXTENSION_TIFF = ".tiff";
	public static final String FILE_EXTENSION_RLE = ".rle";
	public static final String FILE_EXTENSION_TIF = ".tif";
	public static final String FILE_EXTENSION_BW = ".bw";
	public static final String FILE_EXTENSION_COL = ".col";
	public static final String FILE_EXTENSION_DWG = ".dwg";
	public static final String FILE_EXTENSION_DXB = ".dxb";
	public static final String FILE_EXTENSION_EPS = ".eps";
	public static final String FILE_EXTENSION_ICO = ".ico";
	public static final String FILE_EXTENSION_LBM = ".lbm";
	public static final String FILE_EXTENSION_MAG = ".mag";
	public static final String FILE_EXTENSION_PIC = ".pic";

	/**
	 * 8192 bytes, the chunk size of the read loops in InputStreamTOByte and FileToByte; copy and
	 * concat use their own 4096-byte chunks.
	 */
	public static final int BUFFER_SIZE = 8 * 1024;
	/**
	 * 能上传的图片数
	 */
	public static final int UPLOAD_IMG_MAX = 9;
	/**
	 * 1,048,576 bytes: the file size above which FileZipByte tries to recompress, and also the
	 * JPEG size it must get down to.
	 */
	public static final int imgMaxSize = 1024 * 1024;// 1M以上
	/**
	 * 4,194,304, passed unchanged as the second argument of Utils.decodeImage.
	 */
	public static final int imgMAX_DIM = 4096 * 1024;// 最大像素

	/**
	 * Reads the stream to its end and returns all of its bytes; a null stream gives null. On
	 * success the caller's stream is closed here, so it must not be reused. If read throws, the
	 * IOException propagates and neither stream is closed.
	 */
	public static byte[] InputStreamTOByte(InputStream inStream)
			throws IOException {
		byte[] bytes = null;
		if (inStream != null) {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] data = new byte[BUFFER_SIZE];
			int count = -1;
			// read reports how many bytes it actually filled, which can be fewer than BUFFER_SIZE,
			// so only that many are written; -1 marks the end of the stream.
			while ((count = inStream.read(data, 0, BUFFER_SIZE)) != -1)
				outStream.write(data, 0, count);

			bytes = outStream.toByteArray();
			outStream.close();
			inStream.close();
		}
		return bytes;
	}

	/**
	 * file转byte
	 * 
	 * @param file
	 * @return
	 */
	public static byte[] FileToByte(File file) {
		// Any failure, such as a missing file or a directory, is printed and yields null instead
		// of an exception. The finally block closes both streams on every path.
		ByteArrayOutputStream baos = null;
		FileInputStream fstream = null;
		byte[] buffer;
		try {
			fstream = new FileInputStream(file);
			baos = new ByteArrayOutputStream();
			buffer = new byte[BUFFER_SIZE];

			while (true) {
				int iLength = fstream.read(buffer);
				if (iLength == -1)
					break;
				baos.write(buffer, 0, iLength);
			}
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fstream != null) {
					fstream.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * file压缩转byte
	 * 
	 * @param file
	 * @return
	 */
	public static byte[] FileZipByte(File file, ArrayList<Long> changeSize) {
		// These raw bytes are the fallback result. They are returned unchanged when the file is at
		// most imgMaxSize, when its header is not a listed image type, or when a later step
		// throws.
		byte[] rbyte = FileToByte(file);
		try {
			// changeSize is an out-parameter. It is reset here to hold a single 0, and that value
			// is replaced by the number of bytes saved only after a successful recompression.
			if (changeSize != null) {
				changeSize.clear();
				changeSize.add(0l);
			}
			if (file.length() > imgMaxSize) {

				// The first three bytes become six uppercase hex digits, e.g. 0xFF 0xD8 0xFF gives
				// "FFD8FF", and IsImgType looks that string up as a key.
				byte[] b = new byte[3];
				System.arraycopy(rbyte, 0, b, 0, 3);
				String headType = bytesToHexString(b);
				if (IsImgType(headType)) {
					Bitmap bitmap = Utils.decodeImage(file.getPath(),
							imgMAX_DIM);
					// Quality starts at 100 and drops by 5 on each pass (100, 95, 90, ...) until
					// the JPEG fits within imgMaxSize. reset empties the buffer, so it only ever
					// holds the latest encoding.
					int options = 100;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
					while (baos.size() > imgMaxSize) {
						baos.reset();
						options -= 5;
						bitmap.compress(Bitmap.CompressFormat.JPEG, options,
								baos);
					}
					// The bitmap is recycled once its final encoding is in baos, so it must not be
					// touched after this line.
					bitmap.recycle();
					rbyte = baos.toByteArray();
					baos.close();
					if (changeSize != null) {
						changeSize.clear();
						// Records the bytes saved: a 3,000,000-byte file re-encoded to 900,000
						// bytes stores 2,100,000.
						changeSize.add(file.length() - rbyte.length);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rbyte;
	}

	/**
	 * Lookup from uppercase hex header strings to short type names, built on first use; IsImgType
	 * reads only its keys.
	 */
	static HashMap<String, String> mFileTypes = null;

	public static boolean IsImgType(String headType) {
		if (mFileTypes == null) {
			synchronized (HttpUtil.class) {
				mFileTypes = new HashMap<String, String>();
				// images
				mFileTypes.put("FFD8FF", "jpg");
				mFileTypes.put("89504E47", "png");
				mFileTypes.put("47494638", "gif");
				mFileTypes.put("49492A00", "tif");
				mFileTypes.put("424D", "bmp");
			}
		}
		// The match is exact, so headType must equal a whole key in both letter case and length.
		if (headType == null || !mFileTypes.containsKey(headType)) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @param src
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String bytesToHexString(byte[] src) {
		// Each byte is masked with 0xFF so that negative bytes print as two digits: (byte) -1
		// becomes 255, which prints as "FF". A single hex digit gets a leading 0, so {0x0A, 0xFF}
		// yields "0AFF". A null or empty array yields null, not "".
		StringBuilder stringBuilder = new StringBuilder();
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v).toUpperCase();
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * Root of the primary external storage as reported by Environment; getSDCardPath returns its
	 * absolute path string.
	 */
	public static File getSDcardDirection() {
		return Environment.getExternalStorageDirectory();
	}

	public static String getSDCardPath() {
		File f = getSDcardDirection();
		return f.getAbsolutePath();
	}

	/**
	 * Check the external storage status
	 * 
	 * @return True if available; False otherwise.
	 */
	public static boolean hasStorage(boolean requireWriteAccess) {

		// MEDIA_MOUNTED counts as readable, and when write access is asked for it must also pass
		// the checkFsWritable probe. MEDIA_MOUNTED_READ_ONLY counts only when no write access is
		// required. Every other state returns false.
		String state = Environment.getExternalStorageState();

		boolean supportsWrite = true;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// we can read and write the media
			if (requireWriteAccess) {
				return checkFsWritable();
			}
			return true;
		} else if (!requireWriteAccess
				&& Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// we can only read the media
			return true;
		}
		supportsWrite = false;

		return supportsWrite;
	}

	/**
	 * Proves the volume is writable by really creating and deleting a file, because a mounted
	 * state alone does not show that writes succeed. It creates the daydayup folder under the
	 * storage root if needed and leaves that folder in place.
	 */
	private static boolean checkFsWritable() {

		// Create a temporary file to see whether a volume is really writeable.
		String directoryName = Environment.getExternalStorageDirectory()
				.toString() + "/daydayup";
		File directory = new File(directoryName);

		if ((!directory.isDirectory()) && (!directory.mkdirs())) {
			return false;
		}

		File f = new File(directoryName, ".probe");

		try {
			// Remove stale file if any
			if (f.exists()) {
				f.delete();
			}
			if (!f.createNewFile()) {
				return false;
			}
			f.delete();
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * POLY64REV is XORed in for each 1 bit shifted out while the table is built; INITIALCRC is the
	 * all-ones starting register.
	 */
	private static final long POLY64REV = 0x95AC9329AC4BC9B5L;
	private static final long INITIALCRC = 0xFFFFFFFFFFFFFFFFL;
	/**
	 * init records that CRCTable has been filled; the table is built on the first call of
	 * Crc64Long with a non-empty string.
	 */
	private static boolean init = false;
	private static long[] CRCTable = new long[256];

	/***
	 * Description:Crc64编码的方法
	 * 
	 * @param in
	 * @return long
	 */
	public final static long Crc64Long(String in) {
		// Null and empty strings both return 0 without building or reading the table.
		if (in == null || in.length() == 0) {
			return 0;
		}
		// Initially, we must build the CRC table
		long crc;

		if (!init) {
			long part;
			// Each entry starts as the byte value i, which is shifted right eight times, with
			// POLY64REV XORed in whenever the bit shifted out is 1. This is the
			// least-significant-bit-first table form.
			for (int i = 0; i < 256; i++) {
				part = i;
				for (int j = 0; j < 8; j++) {
					int value = ((int) part & 1);
					if (value != 0)
						part = (part >> 1) ^ POLY64REV;
					else
						part >>= 1;
				}
				CRCTable[i] = part;
			}
			init = true;
		}
		// Every call restarts from INITIALCRC, so the result depends only on the input string.
		crc = INITIALCRC;

		// Calculate the crc value
		int iter = in.length();
		for (int idx = 0; idx < iter; idx++) {
			// This crc algorithm deviates from the norm by truncating each
			// char to 8 bits
			long temp1 = crc >> 8;
			// The register's low byte is XORed with the char's low byte to pick a table entry, and
			// that entry is XORed with the register shifted right by 8.
			long temp2 = CRCTable[((int) crc ^ ((int) in.charAt(idx))) & 0xff];
			crc = temp1 ^ temp2;
		}
		return crc;
	}

	/***
	 * Description：将Crc64Long的long转成字符串
	 * 
	 * @param in
	 * @return String
	 */
	public static String Crc64(String in) {
		// Null gives null. An empty string reaches Crc64Long, which returns 0, so both halves
		// print as "0" and the result is "00".
		if (in == null) {
			return null;
		}
		long crc = Crc64Long(in);
		// intMask is all ones, so masking leaves each half unchanged. The high 32 bits are printed
		// before the low 32, each in lowercase hex without zero padding, so the result can be
		// shorter than 16 characters.
		final int intMask = ~0;
		int low = (int) crc & intMask;
		int high = (int) (crc >> 32) & intMask;
		return Integer.toHexString(high)
				+ Integer.toHexString(low);
	}

	/**
	 * Unit labels keyed 0 to 3 for bytes, kilobytes, megabytes and gigabytes, filled by the static
	 * block below.
	 */
	private static Map<Integer, String> sizeMap = new HashMap<Integer, String>();
	private static final int B_SIZE = 0;
	private static final int KB_SIZE = 1;
	private static final int M_SIZE = 2;
	private static final int G_SIZE = 3;
	static {
		sizeMap.put(B_SIZE, "B");
		sizeMap.put(KB_SIZE, "KB");
		sizeMap.put(M_SIZE, "M");
		sizeMap.put(G_SIZE, "G");
	}

	// 文件类型标识: 2 其他, 3 图片, 4 音频, 5 视频, 7 doc, 8 txt
	static void initHashMap() {
		// Fills typeMap, which must already exist; getFileType creates it just before calling
		// this, because the field is null until then.
		typeMap.put(FILE_EXTENSION_DOC, SyncFile.TYPE_FILE_DOC);
		typeMap.put(FILE_EXTENSION_TXT, SyncFile.TYPE_FILE_TXT);
		typeMap.put(FILE_EXTENSION_MP1, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_MP2, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_MP3, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_AMR, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_WMA, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_WAV, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_MID, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_RMI, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_MOD, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_VOC, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_SND, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_AU, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_AIF, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_AIFF, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_CMF, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_AAC, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_CDA, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_RA, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_RAM, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_RCP, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_APE, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_AC3, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_OGG, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_FLAC, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_M4A, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_PCM, SyncFile.TYPE_FILE_AUDIO);
		typeMap.put(FILE_EXTENSION_MKA, SyncFile.TYPE_FILE_AUDIO);

		typeMap.put(FILE_EXTENSION_MP4, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_AVI, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_MPG, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_MPEG, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_RM, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_MLV, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_VOB, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_M2V, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_MPE, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_RMVB, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_MOV, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_QT, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_WMV, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_MKV, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_DIVX, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_XVID, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_3GP, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_FLV, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_F4V, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_MTS, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_OGM, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_M2TS, SyncFile.TYPE_FILE_VIDEO);
		typeMap.put(FILE_EXTENSION_TS, SyncFile.TYPE_FILE_VIDEO);

		typeMap.put(FILE_EXTENSION_JPEG, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_BMP, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_JPG, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_GIF, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_PSD, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_PNG, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_SWF, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_SVG, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_DXF, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_DMF, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_WMF, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_EMF, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_TIFF, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_RLE, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_TIF, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_BW, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_COL, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_DWG, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_DXB, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_EPS, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_ICO, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_LBM, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_MAG, SyncFile.TYPE_FILE_PHOTO);
		typeMap.put(FILE_EXTENSION_PIC, SyncFile.TYPE_FILE_PHOTO);
	}

	@SuppressLint("DefaultLocale")
	public static int getFileType(String localPath) {
		// Paths with no usable extension, or one not in the map, fall back to SyncFile.TYPE_FILE.
		int fileTypeIndex = SyncFile.TYPE_FILE;
		int pos = localPath.lastIndexOf(".");
		// pos >= 1 rejects paths with no dot and names whose only dot is at index 0, such as
		// ".nomedia". The extension keeps its dot and is lowercased, so "IMG_01.JPG" looks up
		// ".jpg" and gets TYPE_FILE_PHOTO. The last dot is searched across the whole path, so
		// "/a.b/file" tries ".b/file" and gets the default.
		if (pos >= 1) {
			String strExt = localPath.substring(pos).toLowerCase();
			if (typeMap == null) {
				typeMap = new HashMap<String, Integer>();
				initHashMap();
			}
			Integer fileType = typeMap.get(strExt);
			return fileType != null ? fileType : fileTypeIndex;
		}
		return fileTypeIndex;
	}

	private static Map<String, Integer> typeMap = null;

	/**
	 * Asks an installed viewer to show the file as an image. FLAG_ACTIVITY_NEW_TASK lets this
	 * start from a non-Activity context, and startActivity throws ActivityNotFoundException when
	 * no app handles the intent.
	 */
	public static void openPhoto(Context mContext, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "image/*");
		mContext.startActivity(intent);
	}

	public static void systemScan(Context context) {
		// Hands only the external storage root path to the media scanner, with no MIME types and
		// no completion callback.
		MediaScannerConnection.scanFile(context, new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() }, null, null); // 扫描SD卡下边的文件
	}

	public static void fileScan(Context context, String file) { // 扫描指定文件
		/* file是指包含路径的文件名 */
		Uri data = Uri.parse("file://" + file);
		context.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
	}

	public static void folderScan(Context context, String path) { // 扫描指定文件夹
		File file = new File(path);
		if (file.isDirectory()) {
			File[] tempList = file.listFiles();

			for (int i = 0; i < tempList.length; i++) {
				if (tempList[i].isFile()) {
					String name = tempList[i].getName();
				}
			}
		}

		// A single broadcast for the given path's absolute form is all this method sends, whether
		// or not the path is a directory.
		fileScan(context, file.getAbsolutePath());
	}

	// 递归扫描 包括所有子文件夹
	public static void folderScanRecursive(Context context, String path) {
		// Walks the tree depth-first and sends one scan broadcast per regular file; a path that is
		// not a directory sends nothing.
		File file = new File(path);
		if (file.isDirectory()) {
			File[] tempList = file.listFiles();

			for (int i = 0; i < tempList.length; i++) {
				if (tempList[i].isFile()) {
					String name = tempList[i].getName();
					fileScan(context, tempList[i].getAbsolutePath());
				} else {
					// Subfolders are scanned the same way, down to their files.
					folderScanRecursive(context, tempList[i].getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Appends 1, 2, 3, ... with no separator and returns the first name not yet on disk, e.g.
	 * "/x/photo.jpg" becomes "/x/photo.jpg1" if that name is free. The timestamp suffix is used
	 * only when every counter up to Integer.MAX_VALUE - 1 is taken.
	 */
	public static String getNextValidNewFileName(String filePath) {
		for (int i = 1; i < Integer.MAX_VALUE; i++) {
			String file = filePath + i;
			File fileTemp = new File(file);
			if (!fileTemp.exists())
				return file;
		}
		return filePath + "_" + System.currentTimeMillis();
	}

	/**
	 * Copy the contents of the file specified by src to the file specified by
	 * dest. If the destination file does not exist, it is created.
	 * 
	 * @param src
	 *            the source file
	 * @param dest
	 *            the destination file
	 */
	public static void copy(File src, File dest) throws IOException {
		// A directory destination is refused with a clear message before any stream is opened.
		if (dest.exists() && dest.isDirectory()) {
			throw new IOException("Destination '" + dest
					+ "' exists but is a directory");
		}
		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel input = null;
		FileChannel output = null;

		try {
			fis = new FileInputStream(src);
			// Opening the output stream creates dest, or truncates it to zero length, before any
			// byte is copied.
			fos = new FileOutputStream(dest);
			input = fis.getChannel();
			output = fos.getChannel();

			long size = input.size();
			long pos = 0;
			long count = 0;
			// transferFrom may move fewer bytes than asked, so pos advances by the returned count
			// and the loop repeats. Chunks are at most 4096 bytes, so 10,000 bytes move as 4096,
			// 4096 and 1808. Each byte lands at the same offset it had in the source.
			while (pos < size) {
				count = size - pos > 4096 ? 4096 : size - pos;
				pos += output.transferFrom(input, pos, count);
			}
		} finally {

			if (output != null) {
				// force(true) asks the system to write both content and metadata to the storage
				// device before the channel closes.
				output.force(true);
				output.close();
			}

			if (fos != null) {
				fos.flush();
				fos.close();
			}

			if (input != null) {
				input.close();
			}

			if (fis != null) {
				fis.close();
			}
		}

		// The final check compares only file lengths. A short write, or a source that changed size
		// during the copy, throws an IOException after every stream is closed.
		if (src.length() != dest.length()) {
			throw new IOException("Failed to copy full contents from '" + src
					+ "' to '" + dest + "'");
		}
	}

	/**
	 * Appends the source bytes from offset index to its end onto destFile, creating destFile if it
	 * is absent. An index past the source length returns without opening destFile. An index equal
	 * to that length opens destFile for append but writes nothing.
	 */
	public static void concat(File srcFile, long index, File destFile)
			throws IOException {
		if (destFile.exists() && destFile.isDirectory()) {
			throw new IOException("Destination '" + destFile
					+ "' exists but is a directory");
		}

		FileOutputStream fos = null;
		FileChannel output = null;
		FileChannel input = null;
		// Opened before the try, so a missing source throws here while nothing else is open.
		RandomAccessFile rif = new RandomAccessFile(srcFile, "r");

		try {
			long size = rif.length();
			if (index > size) {
				return;
			}
			// The channel shares this file's position, so seeking here makes transferFrom start
			// reading at index.
			rif.seek(index);
			fos = new FileOutputStream(destFile, true);
			input = rif.getChannel();
			output = fos.getChannel();

			// pos counts the source; each chunk is written at the destination's current end.
			long pos = index;
			long count = 0;
			while (pos < size) {
				count = size - pos > 4096 ? 4096 : size - pos;
				// With a 10,000-byte source and index 4,000, the loop appends 4096 and then 1904
				// bytes, after which pos equals size.
				pos += output.transferFrom(input, output.size(), count);
			}
		} finally {
			if (output != null) {
				output.force(true);
				output.close();
			}

			if (fos != null) {
				fos.flush();
				fos.close();
			}

			if (input != null) {
				input.close();
			}

			if (rif != null) {
				rif.close();
			}
		}
	}

	/**
	 * Returns the text from the last dot, dot included: "a.tar.gz" gives ".gz". With no dot, or a
	 * dot as the last character, the whole name comes back unchanged ("README", "file."), and null
	 * or "" is returned as given.
	 */
	public static String getExtension(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot);
			}
		}
		return filename;
	}

	/**
	 * 递归删除文件夹
	 * */
	public static void deleteDir(File dirPath) {
		// Empties dirPath depth-first; each subfolder is emptied before its own delete so that the
		// delete can succeed. dirPath itself is not removed. listFiles gives null for a
		// non-directory or unreadable path, and then nothing happens.
		File[] files = dirPath.listFiles();
		if (files != null) {
			boolean success = true;
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDir(f);
				}
				success = f.delete() && success;
			}
		}
	}

	/**
	 * Returns File.delete's result: false when nothing exists at the path or when it names a
	 * non-empty directory.
	 */
	public static boolean deleteFile(String avatar) {
		File f = new File(avatar);
		return f.delete();
	}

	/**
	 * True only for absolute paths outside the external storage root. "/upload/a.jpg" is true,
	 * while a path under the storage root, a relative "a.jpg" and a value StringUtil.isEmpty
	 * reports empty are all false.
	 */
	public static boolean isServerFile(String filePath) {
		if (StringUtil.isEmpty(filePath))
			return false;
		if (!filePath.startsWith(Environment.getExternalStorageDirectory()
				.toString())) {
			return filePath.startsWith("/");
		}
		return false;
	}

	// 文件是否存在判断
	public static boolean isExists(String filePath) {
		// An empty path returns false before any File is created.
		return StringUtil.isEmpty(filePath) ? false : (new File(filePath)
				.exists());
	}

	public static void concat(String srcFile, long index, String destFiles)
			throws IOException {
		// Wraps both paths in File objects and defers to the File overload, with the same append
		// behaviour.
		concat(new File(srcFile), index, new File(destFiles));
	}

	public static String filterFileName(String localPath) {
		return localPath.replace("/", "").replace(":", "");
	}

}
