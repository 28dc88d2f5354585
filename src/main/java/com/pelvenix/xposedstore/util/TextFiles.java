/*
 * Holds text-file helpers. readStream reads a stream as UTF-8 lines. readEncryptedFile opens a
 * file, reads it with readStream and passes the text to AesDecryptor.decrypt with a fixed key
 * string. writeFile creates missing directories and writes a string to a named file. Each method
 * catches its own exceptions and prints them instead of throwing.
 */
package com.pelvenix.xposedstore.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class TextFiles {
    /**
     * Every line, the last included, gets "\n" appended, so CRLF endings become LF and non-empty
     * output ends with a newline. The stream is not closed here.
     */
    public static String readStream(InputStream in) {
        String line = "";
        if (in == null) return null;
        StringBuilder returnString = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            while ((line = br.readLine()) != null)
                returnString.append(line + "\n");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After a read error, the text read up to that point is returned.
        return returnString.toString();
    }

    /**
     * read encrypted file and decrypt it to string
     *
     * @param path file path
     * @return decrypted string of file
     */
    public static String readEncryptedFile(String path) {
        //开始读文件
        InputStream inputStream = null;
        // Stays "" when the file cannot be opened or decryption throws.
        String result = "";

        try {
            File file = new File(path);
            // 打开一个输入流
            inputStream = new FileInputStream(file);
            // The text given to decrypt carries the trailing "\n" that readStream adds.
            result = AesDecryptor.decrypt(TextFiles.readStream(inputStream), "YOUR_AES_KEY_16B");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * write string to file
     *
     * @param content  write content
     * @param filePath file path (without file name)
     * @param fileName file name
     */
    public static void writeFile(String content, String filePath, String fileName) {
        // mkdirs also creates any missing parent directories.
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File newFile = new File(filePath + File.separator + fileName);
        BufferedWriter bw = null;
        FileWriter fw = null;
        try {

            // FileWriter replaces any existing content and encodes with the platform default
            // charset.
            fw = new FileWriter(newFile);
            bw = new BufferedWriter(fw);
            bw.write(content);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing bw flushes the buffered text into fw.
                if (bw != null) {
                    bw.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
