package com.zenrorio.bank.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * IO工具类
 */
public class IOUtils {

    /**
     * Closes each non-null stream; a failure to close one does not stop the others.
     */
    public static void closeAll(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable == null) continue;
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
