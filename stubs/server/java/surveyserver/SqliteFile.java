/*
 * Builds an SQLite 3 file in memory and reads one back. table and row collect declarations and
 * rows. bytes lays out each table as a single leaf page, or as one interior page over leaf pages,
 * with rowids 1..n and long records spilling onto overflow chains. It then writes the schema rows
 * and the file header onto page 1. read walks a file's schema on page 1 and then each table's
 * b-tree, returning rows keyed by the column names parsed from the CREATE TABLE text.
 */
package surveyserver;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a small SQLite 3 database file (and reads one back, see read), the form the app downloads a cloud query result and the
 * region database in (it opens it with android.database.sqlite). JDK only: tables with declared
 * columns and rows of null / whole number / decimal / text / byte[] values, each table one b-tree
 * (a leaf page, or an interior page over leaf pages), long rows spilling onto overflow pages,
 * following the file format that sqlite.org documents.
 */
final class SqliteFile {
    private static final int PAGE = 4096;

    private final List<String> names = new ArrayList<>();
    private final List<String> sqls = new ArrayList<>();
    private final List<List<Object[]>> rows = new ArrayList<>();
    private final List<byte[]> pages = new ArrayList<>();

    /** Declares a table; columns as "name TYPE". Returns its index for {@link #row}. */
    int table(String name, String... columns) {
        names.add(name);
        sqls.add("CREATE TABLE " + name + " (" + String.join(", ", columns) + ")");
        rows.add(new ArrayList<>());
        return names.size() - 1;
    }

    void row(int table, Object... values) {
        rows.get(table).add(values);
    }

    byte[] bytes() {
        pages.clear();
        pages.add(new byte[PAGE]); // page 1: file header and the schema table
        List<Object[]> schema = new ArrayList<>();
        for (int t = 0; t < names.size(); t++) {
            int root = tree(rows.get(t));
            schema.add(new Object[]{"table", names.get(t), names.get(t), (long) root, sqls.get(t)});
        }
        List<byte[]> cells = cells(schema);
        // Unlike SQLite, whose schema table grows into a b-tree of many pages, this writer throws
        // once the schema rows no longer fit in the rest of page 1.
        if (!leaf(pages.get(0), 100, cells, 0, cells.size())) {
            throw new IllegalStateException("too many tables for one schema page");
        }
        header(pages.get(0));
        ByteBuffer out = ByteBuffer.allocate(pages.size() * PAGE);
        for (byte[] p : pages) {
            out.put(p);
        }
        return out.array();
    }

    /** Writes one table's b-tree and returns its root page number. */
    private int tree(List<Object[]> tableRows) {
        List<byte[]> cells = cells(tableRows);
        List<Integer> leaves = new ArrayList<>();
        List<Integer> lastRowids = new ArrayList<>();
        int from = 0;
        do {
            int to = from;
            int used = 8;
            while (to < cells.size() && used + cells.get(to).length + 2 <= PAGE) {
                used += cells.get(to).length + 2;
                to++;
            }
            byte[] page = new byte[PAGE];
            leaf(page, 0, cells, from, to);
            leaves.add(add(page));
            lastRowids.add(to);
            from = to;
        } while (from < cells.size());
        if (leaves.size() == 1) {
            return leaves.get(0);
        }
        byte[] root = new byte[PAGE];
        int count = leaves.size() - 1;
        int content = PAGE;
        ByteBuffer b = ByteBuffer.wrap(root);
        for (int i = 0; i < count; i++) {
            byte[] key = varint(lastRowids.get(i));
            byte[] cell = new byte[4 + key.length];
            ByteBuffer.wrap(cell).putInt(leaves.get(i)).put(key);
            content -= cell.length;
            // This writer builds at most two levels, one interior page over leaves, and throws
            // when the leaf pointers overflow that page; SQLite instead adds further interior
            // levels.
            if (content < 12 + 2 * count) {
                throw new IllegalStateException("table too large");
            }
            System.arraycopy(cell, 0, root, content, cell.length);
            b.putShort(12 + 2 * i, (short) content);
        }
        root[0] = 0x05;
        b.putShort(3, (short) count);
        b.putShort(5, (short) content);
        b.putInt(8, leaves.get(count));
        return add(root);
    }

    /** Fills a table leaf page (header at off) with cells[from, to); false if they do not fit. */
    private boolean leaf(byte[] page, int off, List<byte[]> cells, int from, int to) {
        ByteBuffer b = ByteBuffer.wrap(page);
        int content = PAGE;
        for (int i = from; i < to; i++) {
            content -= cells.get(i).length;
            if (content < off + 8 + 2 * (to - from)) {
                return false;
            }
            System.arraycopy(cells.get(i), 0, page, content, cells.get(i).length);
            b.putShort(off + 8 + 2 * (i - from), (short) content);
        }
        page[off] = 0x0D;
        b.putShort(off + 3, (short) (to - from));
        b.putShort(off + 5, (short) content);
        return true;
    }

    /** Leaf cells of rows numbered from 1: payload size, rowid, record (its tail on overflow pages). */
    private List<byte[]> cells(List<Object[]> rs) {
        List<byte[]> out = new ArrayList<>();
        // Rowids always run 1..n in row order, and every value, including one in a column declared
        // INTEGER PRIMARY KEY, goes into the record. SQLite treats such a column as the rowid
        // itself, so it would read that column back as 1..n rather than as the value written.
        long rowid = 1;
        for (Object[] r : rs) {
            byte[] record = record(r);
            int p = record.length;
            int maxLocal = PAGE - 35;
            int local = p;
            if (p > maxLocal) {
                int min = (PAGE - 12) * 32 / 255 - 23;
                int k = min + (p - min) % (PAGE - 4);
                local = k <= maxLocal ? k : min;
            }
            ByteBuffer cell = ByteBuffer.allocate(18 + local + 4);
            cell.put(varint(p)).put(varint(rowid++)).put(record, 0, local);
            if (local < p) {
                cell.putInt(overflow(record, local));
            }
            byte[] c = new byte[cell.position()];
            System.arraycopy(cell.array(), 0, c, 0, c.length);
            out.add(c);
        }
        return out;
    }

    /** Writes record[from..] onto a chain of overflow pages; returns the first one's number. */
    private int overflow(byte[] record, int from) {
        int first = 0;
        byte[] previous = null;
        while (from < record.length) {
            byte[] page = new byte[PAGE];
            int n = Math.min(PAGE - 4, record.length - from);
            System.arraycopy(record, from, page, 4, n);
            from += n;
            int number = add(page);
            if (previous == null) {
                first = number;
            } else {
                ByteBuffer.wrap(previous).putInt(0, number);
            }
            previous = page;
        }
        return first;
    }

    private static byte[] record(Object[] values) {
        ByteBuffer types = ByteBuffer.allocate(9 * values.length);
        ByteBuffer body = ByteBuffer.allocate(64 + total(values));
        for (Object v : values) {
            if (v == null) {
                types.put(varint(0));
            } else if (v instanceof Double || v instanceof Float) {
                types.put(varint(7));
                body.putDouble(((Number) v).doubleValue());
            } else if (v instanceof Number || v instanceof Boolean) {
                long n = v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).longValue();
                if (n == 0 || n == 1) {
                    types.put(varint(n == 0 ? 8 : 9));
                } else if (n == (byte) n) {
                    types.put(varint(1));
                    body.put((byte) n);
                } else if (n == (short) n) {
                    types.put(varint(2));
                    body.putShort((short) n);
                } else if (n == (int) n) {
                    types.put(varint(4));
                    body.putInt((int) n);
                } else {
                    types.put(varint(6));
                    body.putLong(n);
                }
            } else if (v instanceof byte[]) {
                byte[] blob = (byte[]) v;
                types.put(varint(12 + 2L * blob.length));
                body.put(blob);
            } else {
                byte[] text = v.toString().getBytes(StandardCharsets.UTF_8);
                types.put(varint(13 + 2L * text.length));
                body.put(text);
            }
        }
        int headerSize = types.position() + 1;
        if (varint(headerSize).length > 1) {
            headerSize++;
        }
        ByteBuffer out = ByteBuffer.allocate(headerSize + body.position());
        out.put(varint(headerSize)).put(types.array(), 0, types.position()).put(body.array(), 0, body.position());
        return out.array();
    }

    private static int total(Object[] values) {
        int n = 0;
        for (Object v : values) {
            n += v instanceof byte[] ? ((byte[]) v).length : v == null ? 0 : 8 + 3 * v.toString().length();
        }
        return n;
    }

    /** SQLite's big-endian variable-length integer: 7 bits a byte, the ninth byte whole. */
    static byte[] varint(long v) {
        if ((v & ~0x7FL) == 0) {
            return new byte[]{(byte) v};
        }
        byte[] tmp = new byte[10];
        if ((v & (0xFFL << 56)) != 0) {
            byte[] out = new byte[9];
            out[8] = (byte) v;
            v >>>= 8;
            for (int i = 7; i >= 0; i--) {
                out[i] = (byte) ((v & 0x7F) | 0x80);
                v >>>= 7;
            }
            return out;
        }
        int n = 0;
        while (v != 0) {
            tmp[n++] = (byte) ((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        tmp[0] &= 0x7F;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = tmp[n - 1 - i];
        }
        return out;
    }

    // ------------------------------------------------------------------ reading

    /**
     * The rows of every table of an SQLite file (the databases the app uploads), by table name, each
     * row by column name; a column added later (ALTER TABLE) is null in older rows.
     */
    static Map<String, List<Map<String, Object>>> read(byte[] file) {
        ByteBuffer b = ByteBuffer.wrap(file);
        int size = b.getShort(16) & 0xFFFF;
        Reader reader = new Reader(file, size == 1 ? 65536 : size, (size == 1 ? 65536 : size) - (file[20] & 0xFF));
        Map<String, List<Map<String, Object>>> out = new LinkedHashMap<>();
        for (Object[] schema : reader.rows(1)) {
            if ("table".equals(schema[0]) && schema[4] != null) {
                List<String> columns = columns(schema[4].toString());
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Object[] values : reader.rows(((Number) schema[3]).intValue())) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 0; i < columns.size(); i++) {
                        // A row whose record is shorter than the column list gets null here.
                        // SQLite instead gives such a column its declared DEFAULT value, which is
                        // null only when there is none.
                        row.put(columns.get(i), i < values.length ? values[i] : null);
                    }
                    rows.add(row);
                }
                out.put(schema[1].toString(), rows);
            }
        }
        return out;
    }

    /** The column names of a CREATE TABLE statement. */
    private static List<String> columns(String sql) {
        List<String> out = new ArrayList<>();
        String body = sql.substring(sql.indexOf('(') + 1, sql.lastIndexOf(')'));
        int depth = 0;
        StringBuilder part = new StringBuilder();
        for (char c : (body + ",").toCharArray()) {
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (c == ',' && depth == 0) {
                String name = part.toString().trim().split("\\s+")[0].replaceAll("[\"`\\[\\]]", "");
                if (!name.matches("(?i)constraint|primary|unique|check|foreign") && !name.isEmpty()) {
                    out.add(name);
                }
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        return out;
    }

    /** Walks table b-trees: interior pages (0x05) down to leaf pages (0x0D), records with overflow chains. */
    private static final class Reader {
        private final byte[] file;
        private final int pageSize;
        private final int usable;
        private int at;

        Reader(byte[] file, int pageSize, int usable) {
            this.file = file;
            this.pageSize = pageSize;
            this.usable = usable;
        }

        List<Object[]> rows(int page) {
            List<Object[]> out = new ArrayList<>();
            int base = (page - 1) * pageSize;
            int header = page == 1 ? 100 : 0;
            int type = file[base + header];
            int cells = u16(base + header + 3);
            int pointers = base + header + (type == 0x05 ? 12 : 8);
            for (int i = 0; i < cells; i++) {
                at = base + u16(pointers + 2 * i);
                if (type == 0x05) {
                    out.addAll(rows(ByteBuffer.wrap(file).getInt(at)));
                } else {
                    out.add(record(payload()));
                }
            }
            if (type == 0x05) {
                out.addAll(rows(ByteBuffer.wrap(file).getInt(base + header + 8)));
            }
            return out;
        }

        /** A leaf cell's payload, its tail gathered from the overflow pages. */
        private byte[] payload() {
            int p = (int) varint();
            varint(); // rowid
            int maxLocal = usable - 35;
            int local = p;
            if (p > maxLocal) {
                int min = (usable - 12) * 32 / 255 - 23;
                int k = min + (p - min) % (usable - 4);
                local = k <= maxLocal ? k : min;
            }
            byte[] out = new byte[p];
            System.arraycopy(file, at, out, 0, local);
            int next = local < p ? ByteBuffer.wrap(file).getInt(at + local) : 0;
            for (int done = local; done < p; ) {
                int base = (next - 1) * pageSize;
                int n = Math.min(usable - 4, p - done);
                System.arraycopy(file, base + 4, out, done, n);
                done += n;
                next = ByteBuffer.wrap(file).getInt(base);
            }
            return out;
        }

        private Object[] record(byte[] rec) {
            Reader r = new Reader(rec, 0, 0);
            int headerEnd = (int) r.varint();
            List<Long> types = new ArrayList<>();
            while (r.at < headerEnd) {
                types.add(r.varint());
            }
            Object[] values = new Object[types.size()];
            ByteBuffer b = ByteBuffer.wrap(rec);
            int pos = headerEnd;
            for (int i = 0; i < values.length; i++) {
                long t = types.get(i);
                int[] widths = {0, 1, 2, 3, 4, 6, 8, 8, 0, 0};
                if (t >= 1 && t <= 6) {
                    long v = rec[pos];
                    for (int j = 1; j < widths[(int) t]; j++) {
                        v = (v << 8) | (rec[pos + j] & 0xFF);
                    }
                    values[i] = v;
                } else if (t == 7) {
                    values[i] = b.getDouble(pos);
                } else if (t == 8 || t == 9) {
                    values[i] = t - 8;
                } else if (t >= 12) {
                    int n = (int) ((t - 12) / 2);
                    // Text is always decoded as UTF-8 here, whatever the header's text-encoding
                    // field says, while SQLite also honours UTF-16 databases.
                    values[i] = t % 2 == 0 ? java.util.Arrays.copyOfRange(rec, pos, pos + n) : new String(rec, pos, n, StandardCharsets.UTF_8);
                    pos += n;
                }
                pos += t < 10 ? widths[(int) t] : 0;
            }
            return values;
        }

        private long varint() {
            long v = 0;
            for (int i = 0; i < 9; i++) {
                int c = file[at++] & 0xFF;
                if (i == 8) {
                    return (v << 8) | c;
                }
                v = (v << 7) | (c & 0x7F);
                if (c < 0x80) {
                    return v;
                }
            }
            return v;
        }

        private int u16(int off) {
            return ((file[off] & 0xFF) << 8) | (file[off + 1] & 0xFF);
        }
    }

    private int add(byte[] page) {
        pages.add(page);
        return pages.size();
    }

    private void header(byte[] p) {
        ByteBuffer b = ByteBuffer.wrap(p);
        b.put("SQLite format 3\0".getBytes(StandardCharsets.US_ASCII));
        b.putShort(16, (short) PAGE);
        p[18] = 1;
        p[19] = 1;
        p[21] = 64;
        p[22] = 32;
        p[23] = 32;
        b.putInt(24, 1);             // change counter
        b.putInt(28, pages.size());  // size in pages
        b.putInt(40, 1);             // schema cookie
        b.putInt(44, 4);             // schema format
        b.putInt(56, 1);             // UTF-8
        b.putInt(92, 1);             // version-valid-for = change counter
        b.putInt(96, 3031001);
    }
}
