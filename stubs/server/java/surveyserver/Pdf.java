/*
 * Builds the whole PDF as text: seven numbered objects, then an xref table of their byte offsets.
 * The offsets stay right because every character is written as one ISO-8859-1 byte, with the
 * Chinese text written as hex. Only the title and the first 59 JSON lines are drawn.
 */
package surveyserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a one-page PDF report: a title and the content as indented JSON, one line each. The text
 * is set in the standard Chinese font STSong-Light (Adobe-GB1, which PDF readers supply) through
 * the UniGB-UCS2-H encoding, so Chinese text stays text.
 */
final class Pdf {
    private Pdf() {
    }

    static byte[] of(String title, Object content) {
        List<String> lines = new ArrayList<>();
        lines.add(title);
        for (String line : JSON.toJSONString(content, SerializerFeature.PrettyFormat).split("\n")) {
            lines.add(line);
            if (lines.size() >= 60) {
                break;
            }
        }
        StringBuilder text = new StringBuilder("BT /F1 10 Tf 40 800 Td 12 TL\n");
        for (String line : lines) {
            text.append('<').append(hex(line)).append("> Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [6 0 R] >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light /FontDescriptor 7 0 R"
                        + " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> >>",
                "<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880] /ItalicAngle 0"
                        + " /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        byte[] bytes = pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
        return out.toByteArray();
    }

    /** The text as UCS-2 (big-endian) hex, what UniGB-UCS2-H reads. */
    private static String hex(String line) {
        StringBuilder sb = new StringBuilder();
        for (char c : line.toCharArray()) {
            sb.append(String.format("%04X", (int) c));
        }
        return sb.toString();
    }
}
