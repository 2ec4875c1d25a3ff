/*
 * Tests Oss.main end to end by making one MockWebServer the HTTP proxy, so every request Oss sends
 * is recorded and every reply comes from the test's queue. run() calls main with stdout and stderr
 * both captured in one buffer and returns what was printed. Tests compare that text and the
 * recorded request. The server is shared by all tests, so replies are used in the order they were
 * enqueued.
 */
package oss;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import java.util.logging.*;

import org.junit.*;

import okhttp3.mockwebserver.*;

public class OssTest {
    // one for all: Oss's static client keeps connections alive
    static final MockWebServer server = new MockWebServer();

    @BeforeClass
    public static void proxy() throws IOException {
        // its log goes to stderr, which run() catches
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.OFF);
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", "" + server.getPort());
    }

    static String run(String... args) throws Exception {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream caught = new ByteArrayOutputStream();
        System.setOut(new PrintStream(caught));
        // stderr points at the new stdout, so both streams land in caught in the order they were
        // printed.
        System.setErr(System.out);
        try {
            Oss.main(args);
        } finally {
            // Restored in finally so that a main that throws, as in the 500 case, leaves later
            // output uncaptured.
            System.setOut(out);
            System.setErr(err);
        }
        return caught.toString();
    }

    @Test
    public void uploadPrintsLinkLines() throws Exception {
        // The content holds a zero byte and a newline, so the assertion below checks that the file
        // is sent byte for byte.
        File file = Files.write(Files.createTempFile("upload", ".bin"), new byte[] {'a', 0, '\n'}).toFile();
        // One link ends at </a> and the other at the line end; the expected output keeps only the
        // link text, one per line.
        server.enqueue(new MockResponse().setBody("Done\n<a href=x>www.fileconvoy.com/dfl1</a>\n<b>www.fileconvoy.com/dfl2\n"));
        assertEquals("www.fileconvoy.com/dfl1\nwww.fileconvoy.com/dfl2\n", run(file.getPath()));

        RecordedRequest request = server.takeRequest();
        assertEquals("POST http://fileconvoy.com/index.php?Section=6814 HTTP/1.1", request.getRequestLine());
        // parts without boundaries, dispositions, lengths and line breaks
        String parts = request.getBody().readUtf8().replaceAll("--.*\r\n(Content-Disposition: form-data; name=)?|Content-Length.*|\r\n", "");
        assertEquals("\"upload_range\"2\"language\"en\"NoGoogleAds\"0\"upfile_0\"; filename=\"" + file.getName()
                + "\"Content-Type: image/pnga\0\n\"retentionPeriod\"2\"charset\"utf8\"readTermsOfUse\"1", parts);
    }

    @Test
    public void errorPaths() throws Exception {
        assertEquals("please input file to upload!\n", run());
        // The count is taken after the run with no arguments, so the next check shows that a
        // missing file sends no request.
        int posted = server.getRequestCount();
        assertEquals("file [" + new File("no-such-file").getAbsolutePath() + "] not exist!\n", run("no-such-file"));
        assertEquals(posted, server.getRequestCount());

        // A 500 reply makes main throw IOException, which run passes on after restoring the
        // streams.
        server.enqueue(new MockResponse().setResponseCode(500));
        assertThrows(IOException.class, () -> run("pom.xml"));
    }
}
