package com.talbeto.common;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/**
 * The server stand-in on a free loopback port, with the app's settings pointed at it.
 */
public class TestSupport {
    public static HttpServer startServer(File settingsDir, File webverDir) throws Exception {
        HttpServer server = AppServer.start(0, settingsDir, webverDir);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        AppApplication.runtimeConfig.apiUrl = base + "/api";
        AppApplication.runtimeConfig.webVerUrl = base + "/webver";
        return server;
    }

    public static HttpServer startServer() throws Exception {
        return startServer(new File("stubs/server"), new File("stubs/server/webver"));
    }

    /**
     * A settings folder for the server, holding the given files' text.
     */
    public static File settings(File dir, String... nameAndText) throws Exception {
        dir.mkdirs();
        for (int i = 0; i < nameAndText.length; i += 2) {
            Files.write(new File(dir, nameAndText[i]).toPath(), nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    /**
     * A private static field's value.
     */
    public static Object field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * A private instance field's value.
     */
    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public static void setField(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Moves the default time zone so that the local time now is hour:minute:second; returns
     * today's local date as yyyyMMdd.
     */
    public static String setLocalTime(int hour, int minute, int second) {
        long day = 24 * 3600 * 1000L;
        long target = (hour * 3600L + minute * 60L + second) * 1000L;
        long offset = Math.floorMod(target - System.currentTimeMillis() % day, day);
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "local"));
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /**
     * Lets the main looper run, as in real time, until condition holds; fails after 10 s.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            AppLauncher.idle(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
