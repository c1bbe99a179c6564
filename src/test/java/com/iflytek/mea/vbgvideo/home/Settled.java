package com.iflytek.mea.vbgvideo.home;

import com.iflytek.mea.vbgvideo.AppTest;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

/** Lets the requests a test left running answer inside it, not in the next test. */
abstract class Settled extends AppTest {

    @After
    public void finishRequests() throws Exception {
        Field instance = OkHttpUtils.class.getDeclaredField("instance");
        Field client = OkHttpUtils.class.getDeclaredField("client");
        instance.setAccessible(true);
        client.setAccessible(true);
        Object utils = instance.get(null);
        if (utils == null) {
            return;
        }
        final OkHttpClient http = (OkHttpClient) client.get(utils);
        for (int i = 0; i < 3; i++) {
            waitFor(() -> http.dispatcher().runningCallsCount() == 0);
            idleFor(0);
        }
    }
}
