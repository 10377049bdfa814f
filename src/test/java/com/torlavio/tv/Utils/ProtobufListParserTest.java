/*
 * Tests the list parser on three inputs. The first is JSON that wraps the list in data, uses other
 * key names and carries a BOM and stray spaces. The second is a binary file with a four-byte
 * header followed by protobuf wire-format fields, built with field, text and join. The third is a
 * gzip file holding plain JSON. The test runs on the plain JVM, with no Robolectric runner.
 */
package com.torlavio.tv.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torlavio.tv.Category;
import com.torlavio.tv.Channel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProtobufListParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Encodes one length-delimited field. The tag is the field number shifted left 3, with wire
     * type 2. For field 23 the tag is 23<<3|2 = 186, which is above 127, so it goes out as two
     * varint bytes, 0xBA and then 0x01. A single continuation step only covers tags below 16384.
     * The length is written as one byte, so a value must be shorter than 128 bytes.
     */
    private static byte[] field(int number, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int tag = number << 3 | 2;
        if (tag > 127) {
            out.write(tag & 0x7F | 0x80);
            tag >>= 7;
        }
        out.write(tag);
        out.write(value.length);
        out.writeBytes(value);
        return out.toByteArray();
    }

    private static byte[] text(int number, String value) {
        return field(number, value.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.writeBytes(part);
        return out.toByteArray();
    }

    @Test
    public void wrappedJsonWithOtherKeyNamesGivesCleanCategoriesAndChannels() {
        // The BOM, the zero-width space, the surrounding spaces and the doubled space inside "ESPN
        // HD" are all expected to be removed or collapsed.
        List<Category> categories = ProtobufListParser.INSTANCE.parseJson("\uFEFF{\"data\":[{\"nombre\":\" Deportes\u200B \","
                + "\"canales\":[{\"title\":\"ESPN  HD\",\"url\":\"http://tv.test/espn.m3u8\",\"user_agent\":\"UA\","
                + "\"temporada\":[{\"name\":\"Cap 1\"}]}]}]}");

        assertEquals("Deportes", categories.get(0).getName());
        Channel channel = categories.get(0).getLista().get(0);
        assertEquals("ESPN HD", channel.getName());
        assertEquals("http://tv.test/espn.m3u8", channel.getUri());
        assertEquals("UA", channel.getAgente());
        assertEquals("Cap 1", channel.getTemporada().get(0).getName());
    }

    @Test
    public void binaryCacheFileIsReadIntoTheDeclaredModel() throws Exception {
        // The episode carries only field 2, its name.
        byte[] episode = text(2, "Cap 1");
        byte[] channel = join(text(1, "espn\u200B"), text(2, "ESPN"), text(4, "http://tv.test/espn.png"),
                text(6, "http://tv.test/espn.mpd"), text(10, "http://tv.test/license"), text(14, "widevine"),
                field(23, episode));
        // {2<<3, 1} is field 2 with wire type 0 (varint) and value 1, which getMode reads as true.
        byte[] category = join(text(1, " Deportes "), new byte[] {2 << 3, 1}, field(3, channel));
        File file = folder.newFile("list.bin");
        // The four header bytes come first, then field 1 holding the one category.
        Files.write(file.toPath(), join(new byte[] {0x4D, 0x54, 0x56, 0x01}, field(1, category)));

        List<Category> categories = ProtobufListParser.INSTANCE.parse(file);

        assertEquals("Deportes", categories.get(0).getName());
        assertTrue(categories.get(0).getMode());
        Channel parsed = categories.get(0).getLista().get(0);
        // The zero-width space that followed "espn" in field 1 is gone from the parsed id.
        assertEquals("espn", parsed.getEpg_id());
        assertEquals("ESPN", parsed.getName());
        assertEquals("http://tv.test/espn.png", parsed.getIco());
        assertEquals("http://tv.test/espn.mpd", parsed.getUri());
        assertEquals("http://tv.test/license", parsed.getDrm_license_url());
        assertEquals("widevine", parsed.getDrm_scheme());
        assertEquals("Cap 1", parsed.getTemporada().get(0).getName());
    }

    @Test
    public void gzipFileIsUnpackedBeforeParsing() throws Exception {
        File file = folder.newFile("list.gz");
        try (GZIPOutputStream out = new GZIPOutputStream(Files.newOutputStream(file.toPath()))) {
            out.write("[{\"name\":\"Cine\",\"lista\":[{\"name\":\"Film\"}]}]".getBytes(StandardCharsets.UTF_8));
        }

        assertEquals("Film", ProtobufListParser.INSTANCE.parse(file).get(0).getLista().get(0).getName());
    }
}
