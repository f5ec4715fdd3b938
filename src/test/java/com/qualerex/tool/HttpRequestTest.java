package com.qualerex.tool;

import static org.junit.Assert.assertArrayEquals;

import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

/** V7: the engine's HTTP requests hand their code and body back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    static Object[] result(String objectPtr) throws Exception {
        return QualerexVideoSDK.getInstance().waitHttpResult(objectPtr, 10000);
    }

    @Test
    public void getAndPostReportCodeAndBodyAndAnUnknownHostReportsNetState3() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int b = in.read(); b >= 0; b = in.read()) {
                    body.write(b);
                }
                byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Sdk")
                        + "\n" + body.toString("UTF-8") + "\n").getBytes("UTF-8");
                exchange.sendResponseHeaders(201, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
        try {
            HttpRequest get = HttpRequest.createHttpRequest(url, "11");
            get.setRawHeader("X-Sdk", "v1");
            get.get();
            String nl = System.lineSeparator();
            assertArrayEquals(new Object[] { 201, 0, "GET v1" + nl }, result("11"));

            HttpRequest post = HttpRequest.createHttpRequest(url, "12");
            post.post("a=1");
            assertArrayEquals(new Object[] { 201, 0, "POST null" + nl + "a=1" }, result("12"));

            HttpRequest.createHttpRequest("http://no-such-host.invalid/x", "13").get();
            assertArrayEquals(new Object[] { 0, 3, "" }, result("13"));
        } finally {
            server.stop(0);
        }
    }
}
