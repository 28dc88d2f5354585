/*
 * Holds file helpers for hashing and archive extraction. md5 streams a file through MessageDigest
 * and turns the digest into lowercase hex with toHex, returning null on any read or algorithm
 * error. unzip writes each file entry of an archive below an output directory, byte by byte. It
 * skips entries whose canonical path falls outside that directory. Errors are printed and end the
 * extraction early without being thrown.
 */
package com.pelvenix.xposedstore.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xutils.common.util.IOUtil;

/**
 * 文件工具包
 */
public class FileUtils2 {
    public static String md5(File file) {
        InputStream fis = null;
        try {
            // Reads in 100 KB chunks, so large files are hashed without loading them whole.
            byte[] buffer = new byte[1024 * 100];
            int numRead = 0;
            fis = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("Md5");
            while ((numRead = fis.read(buffer)) > 0) {
                md.update(buffer, 0, numRead);
            }
            fis.close();
            return toHex(md.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
        } finally {
            IOUtil.closeQuietly(fis);
        }
        return null;
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first. The masks stop sign
     * extension: byte 0xA5 (-91) gives 0xa0>>>4 = 10 → 'a' and 0x05 → '5', so "a5". A 16-byte MD5
     * digest yields 32 characters.
     */
    private static String toHex(byte[] src) {
        char[] Digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        StringBuilder sb = new StringBuilder(src.length * 2);
        for (int i = 0; i < src.length; i++) {
            sb.append(Digit[(src[i] & 0xf0) >>> 4]);
            sb.append(Digit[src[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 解压文件
     */
    public static void unzip(String zipFileName, String outputDirectory) {
        ZipInputStream in = null;
        BufferedOutputStream Bout = null;
        try {

            // Creates the output directory, with any missing parents, before any entry is written.
            File mFile = new File(outputDirectory);
            if (!mFile.exists())
                mFile.mkdirs();
            in = new ZipInputStream(new FileInputStream(zipFileName));
            // ZipInputStream reports -1 at the end of the current entry, so reading through Bin
            // copies exactly one entry per pass.
            BufferedInputStream Bin = new BufferedInputStream(in); // 缓冲流,文件变大效率提高
            String entryName = "";
            String outPath = "";
            ZipEntry entry;
            FileOutputStream fos;
            try {
                // 解压目录的规范路径，用于跳过指向目录之外的条目
                String outputRoot = new File(outputDirectory).getCanonicalPath() + File.separator;
                while ((entry = in.getNextEntry()) != null) {
                    // Directory entries are not created on their own; they appear through the
                    // parent mkdirs of the files inside them.
                    if (!entry.isDirectory()) {
                        entryName = entry.getName();
                        outPath = outputDirectory + File.separator + entryName;
                        mFile = new File(outPath);
                        // Example: an entry named "../x" resolves beside the output directory and
                        // is skipped.
                        if (!mFile.getCanonicalPath().startsWith(outputRoot)) {
                            continue;
                        }
                        if (!mFile.exists()) {
                            File parent = new File(mFile.getParent());
                            parent.mkdirs();
                        }

                        // An existing file at the path is overwritten.
                        fos = new FileOutputStream(outPath);
                        Bout = new BufferedOutputStream(fos);

                        /* 读取文件内容 */
                        int b;
                        while ((b = Bin.read()) != -1) {
                            Bout.write(b);
                        }
                        Bout.close();
                        fos.close();
                    }
                }
                Bin.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            // Reached when the archive file itself cannot be opened.
            e.printStackTrace();
        } finally {
            // After an error mid-way, the archive and the entry being written are closed here.
            IOUtil.closeQuietly(Bout);
            IOUtil.closeQuietly(in);
        }
    }
}
