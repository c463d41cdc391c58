/*
 * Gives the web tests a local search API on a fixed port, starting a child Java process for it
 * only when nothing answers there yet, and lets tests wait for results from background loaders.
 */
package com.ixvelio.mycosmehistory;

import android.os.Looper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 商品検索 Web API のスタンドイン (stubs/webapi/Server.java) を子プロセスで動かす。
 * ポート 18089 が既に応答していれば (別のテストが動かしている) そのまま使う。
 * 自分で起動したサーバは JVM の終了時に止める。waitUntil は HTTP ローダーの結果待ち。
 */
final class WebApiServer {
    static final int PORT = 18089;
    private static Process process;

    private WebApiServer() {
    }

    /**
     * Synchronized so test classes calling at once launch one process; a live process that does
     * not answer yet is waited on rather than relaunched, polling 300 times at 200 ms each.
     */
    static synchronized void start() throws Exception {
        if (answering()) {
            return;
        }
        if (process == null || !process.isAlive()) {
            String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
            new File("target").mkdirs();
            // Passing a .java file makes the java launcher compile and run it as a single source
            // file.
            ProcessBuilder pb = new ProcessBuilder(java, "stubs/webapi/Server.java");
            pb.redirectErrorStream(true);
            pb.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/webapi-server.log")));
            process = pb.start();
            final Process p = process;
            // Destroys the child process when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        }
        // 起動を待つ (ソースからのコンパイルを含めて最大 60 秒)
        for (int i = 0; i < 300; i++) {
            if (answering()) {
                return;
            }
            Thread.sleep(200);
        }
        throw new IllegalStateException("web API stand-in did not start on port " + PORT);
    }

    /** ローダーのスレッドの結果を待つ (メインルーパーを回しながら最大 20 秒) */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 50 ms give the 20 seconds; each round idles the main looper so results
        // posted to the main thread are delivered before done is checked again.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static boolean answering() {
        // Any connect failure, including the 500 ms timeout, counts as not answering.
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("localhost", PORT), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
