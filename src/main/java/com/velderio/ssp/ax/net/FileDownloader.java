/*
 * Synchronously copies an HTTP resource into a local file. It returns true only when the server
 * answered 200 and the whole body was written, and every failure is printed and reported as false.
 */
package com.velderio.ssp.ax.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader  {

    /**
     * 下载文件到本地指定位置(同步请求)
     */
    public boolean downloadToFile(String url, File dest) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        HttpURLConnection conn = null;
        try {
            URL dl = new URL(url);
            conn = (HttpURLConnection) dl.openConnection();
            //5秒超时
            conn.setConnectTimeout(5000);
            // The 5-second read timeout applies to each wait for data, not to the whole download.
            conn.setReadTimeout(5000);
            conn.connect();
            // Any status other than 200 returns before dest is opened, so no file is created.
            if (conn.getResponseCode() != 200) {
                return false;
            }

            bos = new BufferedOutputStream(new FileOutputStream(dest));
            bis = new BufferedInputStream(conn.getInputStream());
            byte[] data = new byte[2048];
            int len;
            // Copies in 2048-byte chunks until the end of the stream. An exception during the copy
            // leaves whatever bytes were already written in dest.
            while ((len = bis.read(data, 0, 2048)) != -1) {
                bos.write(data, 0, len);
            }
            bos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The streams and the connection are closed whether or not the copy succeeded, and
            // each close is guarded so that one failure does not skip the others.
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

}
