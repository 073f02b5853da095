package surveyserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.vividsolutions.jts.awt.ShapeWriter;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKTReader;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import surveyserver.SurveyServer.Bytes;
import surveyserver.SurveyServer.Extra;
import surveyserver.SurveyServer.Fail;
import surveyserver.SurveyServer.Req;

/** The paths of the stand-in server; each reply is computed from the tables and the request. */
final class Routes {

    private final SurveyServer s;
    private final Random random = new Random();

    Routes(SurveyServer server) {
        this.s = server;
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject row(Object... kv) {
        // Ordered, so replies keep the key order given here; a trailing key without a value is
        // dropped.
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return o;
    }

    private static Set<String> ids(String commaSeparated) {
        Set<String> out = new HashSet<>();
        // Takes a JSON array text ("[1,2]") or a comma list ("a, ,b" gives a and b); duplicates
        // collapse into one.
        String text = commaSeparated.trim();
        if (text.startsWith("[")) {
            for (Object o : JSON.parseArray(text)) {
                out.add(String.valueOf(o));
            }
        } else {
            for (String id : text.split(",")) {
                if (!id.trim().isEmpty()) {
                    out.add(id.trim());
                }
            }
        }
        return out;
    }

    /** One page (1-based "page", "rows") of a list. */
    private static List<JSONObject> page(List<JSONObject> all, Req r) {
        // With rows missing or not above 0 the whole list comes back; page=3, rows=10 gives items
        // 20 to 29, and a page past the end gives an empty list.
        int rows = r.intParam("rows", 0);
        if (rows <= 0) {
            return all;
        }
        // A page below 1 gives the first page.
        int from = Math.max(0, (r.intParam("page", 1) - 1) * rows);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + rows));
    }

    private List<JSONObject> mine(String table, Req r) {
        return s.where(table, "userId", r.uid());
    }

    private JSONObject need(String table, String field, String value, String what) {
        JSONObject row = s.one(table, field, value);
        if (row == null) {
            throw new Fail(what + "不存在");
        }
        return row;
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    private static boolean contains(JSONObject box, double lon, double lat) {
        return box.containsKey("minLon") && lon >= box.getDoubleValue("minLon") && lon <= box.getDoubleValue("maxLon")
                && lat >= box.getDoubleValue("minLat") && lat <= box.getDoubleValue("maxLat");
    }

    /** The deepest region (up to maxLevel) whose box holds the point, or null. */
    private JSONObject regionAt(double lon, double lat, int maxLevel) {
        JSONObject best = null;
        // On equal levels the first region met in the table is kept.
        for (JSONObject region : s.where("region", g -> contains(g, lon, lat) && g.getIntValue("level") <= maxLevel)) {
            if (best == null || region.getIntValue("level") > best.getIntValue("level")) {
                best = region;
            }
        }
        return best;
    }

    /** Whether region is the region of code or lies under it. */
    private boolean within(JSONObject region, String code) {
        // Walks up by pid until no parent row is found, so code may be the region's own or any
        // ancestor's.
        for (JSONObject g = region; g != null; g = s.one("region", "code", g.getString("pid"))) {
            if (g.getString("code").equals(code)) {
                return true;
            }
        }
        return false;
    }

    /** "省 市 县 ..." names from the top down to region. */
    private String fullName(JSONObject region) {
        StringBuilder sb = new StringBuilder();
        for (JSONObject g = region; g != null; g = s.one("region", "code", g.getString("pid"))) {
            // Each ancestor's name goes in front with nothing between, so county B under province
            // A gives "AB".
            sb.insert(0, g.getString("name"));
        }
        return sb.toString();
    }

    private JSONObject regionEntity(JSONObject region) {
        return row("code", region.getString("code"), "name", region.getString("name"), "level", region.getIntValue("level"),
                "pcode", region.getString("pid"), "fullName", fullName(region));
    }

    /** A QR code of text as a PNG picture, the form the app's QR screens load. */
    private static Bytes qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Bytes(png.toByteArray(), "image/png");
    }

    /**
     * The region database the app downloads (RegionDb reads it): table xj, the region of code and
     * every region under it, with its parent's code and its box.
     */
    private byte[] regionDb(String code) {
        SqliteFile db = new SqliteFile();
        int xj = db.table("xj", "xzqdm NVARCHAR2", "xzqmc NVARCHAR2", "level INTEGER", "pcode NVARCHAR2",
                "f_xmin DOUBLE", "f_ymin DOUBLE", "f_xmax DOUBLE", "f_ymax DOUBLE");
        // The box columns take minLon, minLat, maxLon and maxLat as f_xmin, f_ymin, f_xmax and
        // f_ymax.
        for (JSONObject g : s.where("region", g -> within(g, code))) {
            db.row(xj, g.getString("code"), g.getString("name"), g.getIntValue("level"), g.getString("pid"),
                    g.getDoubleValue("minLon"), g.getDoubleValue("minLat"), g.getDoubleValue("maxLon"), g.getDoubleValue("maxLat"));
        }
        return db.bytes();
    }

    private String fileUrl(String key) {
        return s.url() + "/files/" + key;
    }

    /** The key in the object store of a stored address (the key, or a URL ending in the bucket and key); null when not there. */
    private String objectKey(String address) {
        String key = address;
        // origin drops the last CONTEXT.length() characters of the server's address and adds "/";
        // a full URL keeps only what follows it.
        String origin = s.url().substring(0, s.url().length() - SurveyServer.CONTEXT.length()) + "/";
        if (key.contains(origin)) {
            key = key.substring(key.indexOf(origin) + origin.length());
        }
        for (JSONObject oss : s.table("oss")) {
            // A leading bucket name is stripped only while the key is not yet a stored file, so a
            // key that already names a file stays whole.
            if (!s.files.containsKey(key) && key.startsWith(oss.getString("bucket") + "/")) {
                key = key.substring(oss.getString("bucket").length() + 1);
            }
        }
        return s.files.containsKey(key) ? key : null;
    }

    /** Keeps an uploaded file and lists it in the upload table. */
    private JSONObject store(Req r, String field, String kind) {
        byte[] content = r.files.get(field);
        if (content == null) {
            throw new Fail("没有上传文件");
        }
        // The new id keeps keys apart when two uploads share a file name, e.g.
        // "feedback/<id>_a.jpg".
        String key = kind + "/" + s.newId() + "_" + r.fileNames.get(field);
        s.files.put(key, content);
        return s.insert("upload", row("userId", r.uid(), "kind", kind, "name", r.fileNames.get(field),
                "path", key, "size", content.length, "time", now()));
    }

    private void notify(String userId, String kind, String title, String content, String data) {
        s.insert("message", row("userId", userId, "kind", kind, "title", title, "content", content, "data", data,
                "type", 1, "time", now(), "confirmed", false));
    }

    private void sendCode(String tel) {
        if (!tel.matches("1\\d{10}")) {
            throw new Fail("手机号码不合法");
        }
        // The code is only kept in smsCodes, replacing any earlier one for the phone; nothing here
        // sends a text. %06d pads, e.g. 4711 to "004711".
        s.smsCodes.put(tel, String.format("%06d", random.nextInt(1000000)));
    }

    /** Checks a texted code (the words the app tells a wrong code by); spend uses it up. */
    private void checkCode(String tel, String code, boolean spend) {
        String sent = s.smsCodes.get(tel);
        // The length check runs first, so a short code fails with the empty-or-length message even
        // when no code was sent.
        if (code == null || code.length() != 6) {
            throw new Fail("验证码不能为空,且长度必须是6位！");
        }
        if (sent == null || !sent.equals(code)) {
            throw new Fail("短信验证码不正确！");
        }
        if (spend) {
            s.smsCodes.remove(tel);
        }
    }

    /**
     * The files the seed's rows name, made once: the repository's documents (PDF), the media's
     * photos (JPEG), the installers (a zip) and the layers' offline packages (MBTiles: SQLite with
     * metadata and one tile a zoom level).
     */
    private void seedFiles() {
        try {
            for (JSONObject doc : s.table("repository")) {
                byte[] pdf = Pdf.of(doc.getString("fileNameWithoutSuffix"), doc.getString("desc"));
                // putIfAbsent leaves a file already stored under the same key, and fileSize is
                // read back from whatever is stored.
                s.files.putIfAbsent(doc.getString("url"), pdf);
                doc.put("fileSize", s.files.get(doc.getString("url")).length);
            }
            for (JSONObject m : s.table("media")) {
                // Every media row gets the same 64 by 48 picture.
                BufferedImage photo = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
                photo.getGraphics().fillRect(8, 8, 48, 32);
                ByteArrayOutputStream jpg = new ByteArrayOutputStream();
                ImageIO.write(photo, "jpg", jpg);
                s.files.putIfAbsent(m.getString("path"), jpg.toByteArray());
            }
            for (JSONObject apk : s.table("apk")) {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
                    // Each installer zip holds only version.txt with the product id and version
                    // name.
                    out.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
                    out.write((apk.getString("productId") + " " + apk.getString("vname")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
                s.files.putIfAbsent(apk.getString("path"), zip.toByteArray());
            }
            for (JSONObject layer : s.where("layer", l -> l.getString("downloadUrl") != null)) {
                SqliteFile db = new SqliteFile();
                int meta = db.table("metadata", "name TEXT", "value TEXT");
                db.row(meta, "name", layer.getString("name"));
                db.row(meta, "format", "png");
                db.row(meta, "bounds", layer.get("xmin") + "," + layer.get("ymin") + "," + layer.get("xmax") + "," + layer.get("ymax"));
                int tiles = db.table("tiles", "zoom_level INTEGER", "tile_column INTEGER", "tile_row INTEGER", "tile_data BLOB");
                byte[] tile = qrCode(layer.getString("name")).body;
                // One tile at column 0, row 0 for each zoom from zmin to at most 3: zmin 1 and
                // zmax 18 give zooms 1, 2 and 3, and a zmin above 3 gives none.
                for (int z = layer.getIntValue("zmin"); z <= Math.min(layer.getIntValue("zmax"), 3); z++) {
                    db.row(tiles, (long) z, 0L, 0L, tile);
                }
                s.files.putIfAbsent(layer.getString("downloadUrl"), db.bytes());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A configured task's database as the app downloads it (ParserConfigTaskManager reads it): the
     * task (table_info), its fields (task_fields: the system fields, then the seed's), the pages
     * that show them (tbtsk_group: 100 list, 102 search, 202 detail tab), an empty media table and
     * the parcel table holding the task's parcels (table tb, bizId = the task's lowerId).
     */
    private byte[] configTaskDb(JSONObject task) {
        SqliteFile db = new SqliteFile();
        String table = task.getString("tableName");
        int info = db.table("table_info", "f_bizid NVARCHAR2", "f_tableid NVARCHAR2", "f_bizname NVARCHAR2", "f_mode INTEGER",
                "f_version NVARCHAR2", "f_tablename NVARCHAR2", "f_remark NVARCHAR2", "f_allownew INTEGER", "f_needsign INTEGER",
                "f_isapprove INTEGER", "f_allownedit INTEGER", "f_tableversion INTEGER", "f_isspatial INTEGER", "f_spatialtype INTEGER",
                "f_classid NVARCHAR2", "f_parentobjid NVARCHAR2", "f_pic_isdefault INTEGER");
        // lowerId becomes f_bizid and the table name fills both f_tableid and f_tablename; the
        // flags after the remark are the same for every task.
        db.row(info, task.get("lowerId"), table, task.get("configTaskName"), (long) task.getIntValue("mode"), "1", table,
                task.getString("remark"), 1L, 0L, 0L, 1L, (long) task.getIntValue("tableVersion"), 1L, 3L, task.get("classId"), "", 1L);
        JSONArray fields = JSON.parseArray("[{\"name\":\"f_id\",\"type\":\"varchar\",\"alias\":\"编号\"},"
                + "{\"name\":\"f_shape\",\"type\":\"geometry\",\"alias\":\"图形\"},{\"name\":\"f_status\",\"type\":\"int\",\"alias\":\"状态\"},"
                + "{\"name\":\"f_userid\",\"type\":\"varchar\",\"alias\":\"调查人\"},{\"name\":\"f_ismycreate\",\"type\":\"int\",\"alias\":\"本人新增\"},"
                + "{\"name\":\"f_createtime\",\"type\":\"varchar\",\"alias\":\"创建时间\"}]");
        // The six system fields come first, which is what i < 6 below marks as base fields.
        fields.addAll(task.getJSONArray("fields"));
        int taskFields = db.table("task_fields", "f_tablename NVARCHAR2", "f_fieldname NVARCHAR2", "f_alias NVARCHAR2",
                "f_fieldtype NVARCHAR2", "f_length DOUBLE", "f_nullable INTEGER", "f_order NVARCHAR2", "f_isbase INTEGER",
                "f_isedit INTEGER", "f_isoutwork INTEGER", "f_displaytype INTEGER", "f_defaultvalue NVARCHAR2");
        int groups = db.table("tbtsk_group", "f_id NVARCHAR2", "f_fieldid NVARCHAR2", "f_fieldname NVARCHAR2", "f_fieldtype NVARCHAR2",
                "f_tablename NVARCHAR2", "f_code NVARCHAR2", "f_groupcode NVARCHAR2", "f_subgroupname NVARCHAR2", "f_controltype INTEGER",
                "f_grouporder INTEGER", "f_fieldorder INTEGER", "f_alias NVARCHAR2", "f_subgroupcode NVARCHAR2", "f_visible INTEGER",
                "f_notnull INTEGER", "f_allowsort INTEGER");
        List<String> columns = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++) {
            JSONObject f = fields.getJSONObject(i);
            boolean outwork = f.getIntValue("outwork") == 1;
            // Length 255, nullable and order (the index as text) are the same for every field;
            // outwork sets both isedit and isoutwork.
            db.row(taskFields, table, f.get("name"), f.get("alias"), f.get("type"), 255.0, 1L, String.valueOf(i), i < 6 ? 1L : 0L,
                    outwork ? 1L : 0L, outwork ? 1L : 0L, 0L, "");
            for (String code : ids(String.valueOf(f.getOrDefault("groups", "")))) {
                // One group row for each page code the field lists; only code 202 gets a subgroup
                // name and code.
                db.row(groups, table + "-" + f.get("name") + "-" + code, f.get("name"), f.get("name"), f.get("type"), table,
                        f.get("name"), code, "202".equals(code) ? "外业调查" : "", 1L, 1L, (long) i, f.get("alias"),
                        "202".equals(code) ? "wydc" : "", 1L, 0L, 1L);
            }
            // double gives DOUBLE, int gives INTEGER, and anything else gives NVARCHAR2.
            columns.add(f.getString("name") + ("double".equals(f.getString("type")) ? " DOUBLE" : "int".equals(f.getString("type")) ? " INTEGER" : " NVARCHAR2"));
        }
        // the parcels' photos, videos, recordings and drone results the app adds and reads back
        db.table("media", "f_id NVARCHAR2", "f_galleryid NVARCHAR2", "f_type INTEGER", "f_time NVARCHAR2", "f_localpath NVARCHAR2",
                "f_lon DOUBLE", "f_lat DOUBLE", "f_azimuth NVARCHAR2", "f_altitude NVARCHAR2", "f_yuntai NVARCHAR2", "f_pitch NVARCHAR2",
                "f_shape TEXT", "f_videorecord TEXT", "f_serverpath NVARCHAR2", "f_mediatimelength INTEGER", "f_mediasize DOUBLE",
                "f_mark INTEGER", "f_typetype INTEGER", "f_isApply INTEGER", "f_fileid NVARCHAR2", "f_downloadurl NVARCHAR2",
                "f_jym NVARCHAR2", "f_sm3 NVARCHAR2", "f_psfyj NVARCHAR2", "f_psry NVARCHAR2", "f_dimwidth INTEGER", "f_dimheight INTEGER",
                "f_35mmfocal INTEGER", "f_zsdm NVARCHAR2", "f_psgd NVARCHAR2", "f_roll NVARCHAR2", "f_jdgd DOUBLE",
                "_2dflyViewUrl VARCHAR", "_2dflyFormat VARCHAR", "_3DdataLoadState INTEGER", "_3DzipState INTEGER",
                "_3DdownLoadUrl VARCHAR", "_3dUnzipPath VARCHAR", "_3DtotalSize DOUBLE", "_3DdownSize DOUBLE");
        int parcels = db.table(table, columns.toArray(new String[0]));
        for (JSONObject tb : s.where("tb", "bizId", task.get("lowerId"))) {
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < fields.size(); i++) {
                String name = fields.getJSONObject(i).getString("name");
                // System fields read the parcel's id, shape, createTime and userId, and
                // f_ismycreate is always 0; other fields drop "f_", so f_dlmc reads the row's
                // dlmc.
                Object v = "f_id".equals(name) ? tb.get("id") : "f_shape".equals(name) ? tb.get("shape") : "f_ismycreate".equals(name) ? 0L
                        : "f_createtime".equals(name) ? tb.getString("createTime") : "f_userid".equals(name) ? tb.get("userId") : tb.get(name.substring(2));
                // Integer is widened to long and fastjson's BigDecimal to double before the row is
                // written.
                values[i] = v instanceof Integer ? (Object) ((Integer) v).longValue() : v instanceof java.math.BigDecimal ? (Object) ((Number) v).doubleValue() : v;
            }
            db.row(parcels, values);
        }
        return db.bytes();
    }

    /** A 调查执法 task database (TaskDao.importDczfTask reads it): the project and its parcels as they stand. */
    private byte[] dczfTaskDb(JSONObject prj) {
        SqliteFile db = new SqliteFile();
        int prjs = db.table("tb_task_dczf_prj", "f_id NVARCHAR2", "f_bizid NVARCHAR2", "f_xzqdm NVARCHAR2", "f_xzqmc NVARCHAR2",
                "f_name NVARCHAR2", "f_code NVARCHAR2", "f_address NVARCHAR2", "f_desc NVARCHAR2", "f_kgsj NVARCHAR2", "f_kgdl NVARCHAR2",
                "f_innerresult NVARCHAR2", "f_mj NVARCHAR2", "f_createtime NVARCHAR2", "f_userid NVARCHAR2");
        int tbs = db.table("tb_task_dczf", "f_id NVARCHAR2", "f_prjid NVARCHAR2", "f_mj NVARCHAR2", "f_shape NVARCHAR2",
                "f_createtime NVARCHAR2", "f_userid NVARCHAR2");
        List<JSONObject> parcels = s.where("tb", "prjId", prj.get("id"));
        // The project's region comes from its first parcel only; with no parcels it is left empty.
        JSONObject region = parcels.isEmpty() ? null : s.one("region", "code", parcels.get(0).get("xzqdm"));
        double mj = 0;
        for (JSONObject t : parcels) {
            mj += t.getDoubleValue("mj");
            // A parcel without a shape is written as a POINT of its lon and lat; each mj is summed
            // into the project's f_mj.
            db.row(tbs, t.get("id"), prj.get("id"), String.valueOf(t.getDoubleValue("mj")), t.containsKey("shape") ? t.get("shape")
                    : "POINT(" + t.getDoubleValue("lon") + " " + t.getDoubleValue("lat") + ")", prj.get("createTime"), t.get("userId"));
        }
        db.row(prjs, prj.get("id"), prj.get("bizId"), region == null ? "" : region.get("code"), region == null ? "" : region.get("name"),
                prj.get("prjName"), prj.get("prjNum"), region == null ? "" : fullName(region), "", "", "", "", String.valueOf(mj),
                prj.get("createTime"), prj.get("userid"));
        return db.bytes();
    }

    /** The address of a configured task's database, made now from the task's parcels as they stand. */
    private String configTaskUrl(JSONObject task) {
        // Rebuilt on every call, replacing the stored file, so the download holds the parcels as
        // they stand at this request.
        s.files.put(task.getString("dbUrl"), configTaskDb(task));
        return fileUrl(task.getString("dbUrl"));
    }

    /** A copy of row whose field names a stored file by its served address. */
    private JSONObject served(JSONObject row, String field) {
        // The clone is shallow, so nested values stay shared with the row; only field is replaced
        // in the copy.
        JSONObject copy = (JSONObject) row.clone();
        if (row.getString(field) != null && !row.getString(field).isEmpty()) {
            copy.put(field, fileUrl(row.getString(field)));
        }
        return copy;
    }

    private List<JSONObject> served(List<JSONObject> rows, String field) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows) {
            out.add(served(row, field));
        }
        return out;
    }

    // ------------------------------------------------------------------ registration

    void register() {
        // seedFiles runs before any handler is added, so the seeded files exist before the first
        // request.
        seedFiles();
        signIn();
        appConfig();
        user();
        messages();
        work();
        configTasks();
        approvals();
        cloud();
        shares();
        galleries();
        missions();
        patrol();
        regions();
        maps();
        groups();
        interestPoints();
        misc();
    }

    private void signIn() {
        s.open("/login/loginMobile.action", r -> {
            JSONObject user;
            // loginMode 1 signs in by phone, with either the token the last sign-in returned or a
            // texted code; any other mode signs in by login name and password.
            if (r.intParam("loginMode", 0) == 1) {
                user = s.one("user", "tel", r.param("tel"));
                if (user == null) {
                    throw new Fail("1", "用户不存在");
                }
                boolean byToken = !r.param("token").isEmpty() && r.param("token").equals(user.getString("token"));
                if (!byToken) {
                    checkCode(r.param("tel"), r.param("verifyCode"), true);
                }
            } else {
                user = s.one("user", "loginName", r.param("loginName"));
                if (user == null) {
                    throw new Fail("1", "用户不存在");
                }
                if (!user.getString("password").equals(r.param("password"))) {
                    throw new Fail("2", "用户名或密码错误");
                }
                if (user.getString("tel") == null || user.getString("tel").isEmpty()) {
                    throw new Fail("3", "该用户没有手机号");
                }
            }
            r.signIn(user);
            // A new token is issued on every sign-in, so the previous token no longer signs in by
            // phone.
            user.put("token", java.util.UUID.randomUUID().toString());
            // the IM account's token, issued once; the app signs in to the IM with it
            user.putIfAbsent("imToken", Integer.toHexString(random.nextInt()) + Long.toHexString(System.nanoTime()));
            user.put("online", true);
            user.put("lastSeen", now());
            JSONObject account = row("id", user.get("id"), "accid", user.get("accid"), "name", user.get("rname"),
                    "phone", user.get("tel"), "regionCode", user.get("regionCode"), "regionName", user.get("regionName"),
                    "orgId", user.get("orgId"), "institution", user.get("institution"), "userType", user.getIntValue("userLevel"),
                    "dCenterLon", user.getDoubleValue("lon"), "dCenterLat", user.getDoubleValue("lat"), "isOnline", true,
                    "token", user.get("imToken"));
            List<JSONObject> roles = new ArrayList<>();
            for (String roleId : ids(user.getString("roleIds"))) {
                JSONObject role = s.one("role", "id", roleId);
                if (role != null) {
                    roles.add(role);
                }
            }
            // edit is 1 only when userLevel is above 1, and roles keeps only the roleIds that name
            // a role row.
            return row("userId", user.get("id"), "userName", user.get("loginName"), "roleId", user.get("roleId"),
                    "roleIds", user.get("roleIds"), "roleNames", user.get("roleNames"), "userLevel", user.getIntValue("userLevel"),
                    "xqfw", user.get("regionName"), "provinces", user.get("regionCode"), "bz", user.get("bz"),
                    "imgUrl", user.get("imgUrl"), "accessToken", r.newSession, "token", user.get("token"), "tel", user.get("tel"), "rname", user.get("rname"),
                    "isNew", 0, "edit", user.getIntValue("userLevel") > 1 ? 1 : 0, "expert", user.getBooleanValue("expert"),
                    "notice", "", "account", account, "areas", s.where("userArea", "userId", user.get("id")), "roles", roles);
        });
        s.open("/login/getPswtip.action", r -> row("pswtip", need("user", "loginName", r.param("loginName"), "7-用户").get("pswtip")));
        s.open("/login/getLoginVerifyCode.action", r -> {
            need("user", "tel", r.param("tel"), "该手机号的用户");
            sendCode(r.param("tel"));
            return null;
        });
        s.open("/login/getResetVerifyCode.action", r -> {
            need("user", "tel", r.param("tel"), "该手机号的用户");
            sendCode(r.param("tel"));
            return null;
        });
        s.open("/login/getRegisterVerifyCode.action", r -> {
            if (s.one("user", "tel", r.param("tel")) != null) {
                throw new Fail("该手机号已注册");
            }
            sendCode(r.param("tel"));
            return null;
        });
        s.open("/login/resetPassword.action", r -> {
            JSONObject user = need("user", "tel", r.param("tel"), "该手机号的用户");
            // the first call (no password yet) only checks the code; the second sets the password
            checkCode(r.param("tel"), r.param("verifyCode"), !r.param("newPassword").isEmpty());
            if (r.param("newPassword").isEmpty()) {
                return null;
            }
            user.put("password", r.param("newPassword"));
            user.put("pswtip", r.param("pswtip"));
            return null;
        });
        s.open("/login/changePassword.action", r -> {
            JSONObject user = need("user", "loginName", r.param("loginName"), "用户");
            if (!user.getString("password").equals(r.param("oldPassword"))) {
                throw new Fail("原密码错误");
            }
            user.put("password", r.param("newPassword"));
            user.put("pswtip", r.param("pswtip"));
            return null;
        });
        s.open("/login/register.action", r -> {
            JSONObject info = JSON.parseObject(r.param("json"));
            if (s.one("user", "loginName", info.getString("loginName")) != null) {
                throw new Fail("用户名已存在");
            }
            checkCode(info.getString("phonemobile"), info.getString("vertify"), true);
            JSONObject role = s.one("role", "id", info.getString("roleId"));
            // the app sends the region by its code (a name only for 全国); a public user's communities (bizRegion) are kept
            JSONObject region = s.one("region", "code", info.getString("regionCode"));
            // An empty or missing regionName falls back to the region row's name, or "" when the
            // code names no region.
            String regionName = info.getString("regionName") == null || info.getString("regionName").isEmpty()
                    ? (region == null ? "" : region.getString("name")) : info.getString("regionName");
            // New users start at userLevel 1 with IM account "im" plus a new id; the reply is the
            // new user's id.
            return s.insert("user", row("loginName", info.get("loginName"), "password", info.get("password"),
                    "pswtip", "", "tel", info.get("phonemobile"), "rname", info.get("rname"), "roleId", info.get("roleId"),
                    "roleIds", info.get("roleId"), "roleNames", role == null ? "" : role.get("name"), "userLevel", 1,
                    "regionCode", info.get("regionCode"), "regionName", regionName, "bizRegion", info.get("bizRegion"),
                    "institution", info.get("institution"), "orgId", info.get("institutionId"), "email", info.get("email"),
                    "sex", info.get("sex"), "accid", "im" + s.newId())).getString("id");
        });
        s.route("/login/unregister.action", r -> {
            s.delete("user", u -> u.getString("id").equals(r.uid()));
            return null;
        });
        s.route("/login/loginQRCode.action", r -> {
            s.insert("qrLogin", row("key", r.param("key"), "userId", r.uid(), "time", now()));
            return null;
        });
        s.route("/login/oauthApp.action", r -> {
            JSONObject grant = s.insert("oauth", row("userId", r.uid(), "appKey", r.param("appKey"), "machineCode", r.param("machineCode"),
                    "code", Integer.toHexString(Math.abs((r.uid() + r.param("appKey") + r.param("machineCode")).hashCode()))));
            return row("code", grant.get("code"));
        });
        s.route("/login/isOnLine.action", r -> {
            r.user.put("online", true);
            r.user.put("lastSeen", now());
            r.user.put("version", r.param("version"));
            return null;
        });
    }

    /** The row of table (with a regionCode) that serves the signed-in user's region. */
    private JSONObject ofUsersRegion(String table, Req r) {
        JSONObject mine = s.one("region", "code", r.user.getString("regionCode"));
        // A row matches when its regionCode is the user's region or one above it; the first such
        // row in table order wins.
        List<JSONObject> rows = s.where(table, t -> mine != null && within(mine, t.getString("regionCode")));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private void appConfig() {
        s.open("/appConfig/getServerUrl.action", r -> {
            JSONObject product = s.one("product", "productId", r.param("productId"));
            if (product == null || !product.getString("areaCode").equals(r.param("areaCode"))) {
                throw new Fail("未找到该地区的服务");
            }
            return row("serverUrl", s.url());
        });
        s.open("/appConfig/checkUpdate.action", r -> {
            List<JSONObject> apks = s.where("apk", "productId", r.param("productId"));
            // Highest version first.
            apks.sort(Comparator.comparingDouble(a -> -a.getDoubleValue("version")));
            return apks.isEmpty() ? null : served(apks.get(0), "path");
        });
        s.open("/appConfig/checkUpdate1.action", r -> {
            JSONObject newest = null;
            for (JSONObject apk : s.table("apk")) {
                // The app's version arrives as a whole number and is compared with each
                // installer's decimal version.
                if (apk.getDoubleValue("version") > r.longParam("version", 0)
                        && (newest == null || apk.getDoubleValue("version") > newest.getDoubleValue("version"))) {
                    newest = apk;
                }
            }
            return newest == null ? null : served(newest, "path");
        });
        s.open("/appConfig/getInventedLocationApps.action", r -> s.table("inventedApp"));
        s.route("/appConfig/reportInventedLocation.action", r ->
                s.insert("inventedReport", row("userId", r.uid(), "type", r.intParam("type", 0), "info", r.param("info"), "time", now())).get("id"));
        s.route("/appConfig/getAutoLoadNum.action", r -> {
            JSONObject setting = s.one("setting", "key", "autoLoadNum");
            return row("num", setting == null ? 0 : setting.getIntValue("value"));
        });
        s.route("/appConfig/getPhotoConfig.action", r -> s.table("photoConfig"));
        s.route("/appConfig/getCloudQueryItems.action", r -> s.where("cloudNode", "type", r.intParam("type", 0)));
        s.route("/appConfig/getLandGradeLabel.action", r -> s.table("landGrade"));
        s.route("/appConfig/getImageSource.action", r -> s.table("imageSource"));
        s.open("/appConfig/getRoleList.action", r -> s.table("role"));
        s.route("/appConfig/getRegionDbInfo.action", r -> {
            JSONObject info = ofUsersRegion("regionDb", r);
            if (info == null) {
                return null;
            }
            // the file the info names (region/<code>.db) is made now, from the region table
            String url = info.getString("url");
            // The code is the text between the URL's last "/" and last ".", e.g. "region/4301.db"
            // gives 4301.
            s.files.put(url, regionDb(url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'))));
            return info;
        });
        s.route("/appConfig/applyOss.action", r -> {
            // the store is this server (see SurveyServer.objectStore), reached as its SDK expects: http://host:port
            JSONObject oss = ofUsersRegion("oss", r);
            if (oss == null) {
                return null;
            }
            JSONObject reply = (JSONObject) oss.clone();
            reply.put("endpoint", s.url().substring(0, s.url().length() - SurveyServer.CONTEXT.length()));
            return reply;
        });
        s.route("/appConfig/getAppQRCode.action", r -> {
            // the address of the newest installer
            JSONObject newest = null;
            for (JSONObject apk : s.table("apk")) {
                if (newest == null || apk.getDoubleValue("version") > newest.getDoubleValue("version")) {
                    newest = apk;
                }
            }
            if (newest == null) {
                throw new Fail("没有二维码");
            }
            return qrCode(fileUrl(newest.getString("path")));
        });
        s.route("/appConfig/getGsTdtServe.action", r -> s.table("gsTdt"));
        // Keeps services whose box holds the point and whose level range sl to el, both ends
        // included, holds the zoom.
        s.route("/appConfig/getImgService.action", r -> s.where("imgService", g -> contains(g, r.doubleParam("lon"), r.doubleParam("lat"))
                && r.intParam("zoom", 0) >= g.getIntValue("sl") && r.intParam("zoom", 0) <= g.getIntValue("el")));
        s.route("/appConfig/getJobRank.action", r -> s.table("jobRank"));
        s.open("/appConfig/getOrganizationType.action", r -> {
            List<String> names = new ArrayList<>();
            for (JSONObject t : s.table("orgType")) {
                names.add(t.getString("name"));
            }
            return names;
        });
        s.route("/appConfig/getTreeEnumByKey.action", r -> s.where("dict", "key", r.param("key")));
        s.route("/tempUrl/getUrl.action", r -> {
            String source = r.param("sourceUrl");
            for (String key : s.files.keySet()) {
                // Matches on the whole key or on "/" plus the key, so a full address of a stored
                // file also resolves.
                if (source.equals(key) || source.endsWith("/" + key)) {
                    return fileUrl(key);
                }
            }
            return null; // no such file
        });
    }

    private void user() {
        s.route("/user/getChangeNumVerifyCode.action", r -> {
            if (s.one("user", "tel", r.param("tel")) != null) {
                throw new Fail("该手机号已被使用");
            }
            sendCode(r.param("tel"));
            return null;
        });
        s.route("/user/updatePhoneNum.action", r -> {
            checkCode(r.param("tel"), r.param("verifyCode"), true);
            r.user.put("tel", r.param("tel"));
            return null;
        });
        s.route("/user/updateUserInfo.action", r -> {
            for (String field : Arrays.asList("phone", "email", "institution", "jobRank", "sex", "ywlx", "qq")) {
                if (r.params.containsKey(field)) {
                    // Only fields the request names are set; phone is stored as tel.
                    r.user.put(field.equals("phone") ? "tel" : field, r.param(field));
                }
            }
            return null;
        });
        s.route("/user/updateRname.action", r -> {
            need("user", "id", r.param("userId"), "用户").put("rname", r.param("rname"));
            return null;
        });
        s.route("/user/uploadHeadImgUrl.action", r -> {
            r.user.put("imgUrl", r.param("imgUrl"));
            return null;
        });
        s.route("/user/reportLocation.action", r -> {
            r.user.put("lon", r.doubleParam("lon"));
            r.user.put("lat", r.doubleParam("lat"));
            r.user.put("lastSeen", now());
            // state 1: the report before this one failed, so the track has a gap before this point
            return s.insert("track", row("userId", r.uid(), "lon", r.doubleParam("lon"), "lat", r.doubleParam("lat"), "gapBefore", r.intParam("state", 0) == 1,
                    "time", now())).get("id");
        });
        s.route("/user/getUserInfos.action", r -> {
            String key = r.param("keyword");
            List<JSONObject> users = s.where("user", u -> (!r.boolParam("onlineOnly") || u.getBooleanValue("online"))
                    && (r.param("regionCode").isEmpty() || String.valueOf(u.get("regionCode")).startsWith(r.param("regionCode")))
                    && (key.isEmpty() || String.valueOf(u.get("rname")).contains(key)));
            List<JSONObject> accounts = new ArrayList<>();
            for (JSONObject u : page(users, r)) {
                accounts.add(row("id", u.get("id"), "name", u.get("rname"), "phone", u.get("tel"), "regionCode", u.get("regionCode"),
                        "regionName", u.get("regionName"), "institution", u.get("institution"), "isOnline", u.getBooleanValue("online"),
                        "dCenterLon", u.getDoubleValue("lon"), "dCenterLat", u.getDoubleValue("lat")));
            }
            // online counts every online user, not only those on this page.
            return new Extra(accounts).with("online", s.where("user", u -> u.getBooleanValue("online")).size());
        });
        s.route("/user/getUserYxInfo.action", r -> {
            JSONObject u = need("user", "id", r.param("userId"), "用户");
            return row("id", u.get("id"), "accid", u.get("accid"), "token", u.get("imToken"), "name", u.get("rname"));
        });
        s.route("/user/findUserProsecuteinfo.action", r -> {
            String who = r.param("userId").isEmpty() ? r.uid() : r.param("userId");
            List<JSONObject> reasons = new ArrayList<>();
            for (JSONObject p : s.where("prosecute", "targetId", who)) {
                JSONObject dic = s.one("dict", "id", p.getString("reasonId"));
                if (dic != null) {
                    reasons.add(dic);
                }
            }
            JSONObject appeal = s.one("appeal", "userId", who);
            return row("suspendReason", appeal == null ? "" : appeal.getString("json"), "reasons", reasons);
        });
        s.route("/user/submitUserProsecute.action", r -> {
            // the pictures are those the app put in the object store; the record lists where they are served
            List<String> pics = new ArrayList<>();
            for (String url : r.param("picUrls").split(",")) {
                // A single picture not found in the store refuses the whole report before anything
                // is written.
                if (!url.isEmpty() && objectKey(url) == null) {
                    throw new Fail("举证图片未上传：" + url);
                }
                if (!url.isEmpty()) {
                    pics.add(fileUrl(objectKey(url)));
                }
            }
            JSONObject p = s.insert("prosecute", row("userId", r.uid(), "targetId", r.param("userId"), "reasonId", r.param("reasonId"),
                    "picUrls", String.join(",", pics), "desc", r.param("desc"), "time", now()));
            notify(r.uid(), "prosecute", "举报已受理", r.param("desc"), p.getString("id"));
            return p.get("id");
        });
        s.route("/user/getProsecuteInfo.action", r -> need("prosecute", "id", r.param("id"), "举报"));
        s.route("/user/getProsecuteNotices.action", r -> unconfirmed(r, "prosecute"));
        s.route("/user/submitAppealApply.action", r ->
                s.insert("appeal", row("userId", r.uid(), "json", r.param("json"), "time", now())).get("id"));
    }

    private List<JSONObject> unconfirmed(Req r, String kind) {
        return s.where("message", m -> r.uid().equals(m.getString("userId")) && !m.getBooleanValue("confirmed")
                && (kind == null || kind.equals(m.getString("kind"))));
    }

    private void messages() {
        // the IM server's teams are the work groups: the IM accounts of their members
        MsgService.setTeamMembers(team -> {
            List<String> accounts = new ArrayList<>();
            for (JSONObject g : s.where("workGroup", "accid", team)) {
                for (JSONObject m : s.where("member", "workId", g.get("workId"))) {
                    accounts.add(s.one("user", "id", m.get("userId")).getString("accid"));
                }
            }
            return accounts;
        });
        s.route("/message/getMessages.action", r -> unconfirmed(r, r.params.containsKey("kind") ? r.param("kind") : null));
        s.route("/message/confirmMessage.action", r -> {
            Set<String> ids = ids(r.param("ids"));
            int n = 0;
            for (JSONObject m : mine("message", r)) {
                if (ids.contains(m.getString("id"))) {
                    m.put("confirmed", true);
                    n++;
                }
            }
            return n;
        });
        s.route("/message/sendShareMessage.action", r -> {
            List<String> to = new ArrayList<>();
            // toType "2" sends to every member of the work group; any other value sends to the one
            // user named.
            if ("2".equals(r.param("toType"))) {
                for (JSONObject m : s.where("member", "workId", r.param("to"))) {
                    to.add(m.getString("userId"));
                }
            } else {
                need("user", "id", r.param("to"), "接收人");
                to.add(r.param("to"));
            }
            JSONObject sent = s.insert("chat", row("from", r.uid(), "to", r.param("to"), "toType", r.param("toType"),
                    "content", r.param("content"), "shareType", r.intParam("shareType", 0), "shareId", r.param("shareId"), "time", now()));
            // it reaches the targets' chats as a message from its sender, through the IM server's API
            boolean team = "2".equals(r.param("toType"));
            JSONObject target = need(team ? "workGroup" : "user", team ? "workId" : "id", r.param("to"), "接收人");
            JSONObject ext = row("userId", r.uid(), "userName", r.user.get("rname"), "userIconUrl", r.user.get("imgUrl"),
                    "name", team ? target.get("name") : r.user.get("rname"), "shareType", r.intParam("shareType", 0),
                    "shareJson", r.param("content"), "shareId", r.param("shareId"));
            if (team) {
                ext.put("workId", r.param("to"));
            }
            // The chat text is the content for shareType 0 and the bizName otherwise.
            NIMClient.getService(MsgService.class).sendAs(sent.getString("id"), r.user.getString("accid"), target.getString("accid"),
                    team ? SessionTypeEnum.Team : SessionTypeEnum.P2P, r.intParam("shareType", 0) == 0 ? r.param("content") : r.param("bizName"), ext);
            for (String userId : to) {
                // The sender gets no message for its own share.
                if (!userId.equals(r.uid())) {
                    notify(userId, "chat", r.user.getString("rname"), r.param("content"), sent.getString("id"));
                }
            }
            return row("id", sent.get("id"));
        });
    }

    private void work() {
        s.route("/mywork/getBizList.action", r -> {
            List<JSONObject> bizs = new ArrayList<>();
            for (JSONObject biz : s.table("biz")) {
                JSONObject b = (JSONObject) biz.clone();
                b.put("numAll", s.where("tb", t -> biz.getString("id").equals(t.getString("bizId"))).size());
                b.put("numMyTask", s.where("tb", t -> biz.getString("id").equals(t.getString("bizId"))
                        && r.uid().equals(t.getString("userId"))).size());
                bizs.add(b);
            }
            return bizs;
        });
        s.route("/mywork/getMyPrjList.action", r -> s.where("prj", p -> r.uid().equals(p.getString("userid"))));
        s.route("/mywork/getPrjListByBizId.action", r -> s.where("prj", p -> r.param("bizId").equals(p.getString("bizId"))
                && r.uid().equals(p.getString("userid"))));
        // Keeps messages with a time from fromTime to toTime, both ends included.
        s.route("/mywork/getTaskMessages.action", r -> taskMessages(s.where("message", m -> r.uid().equals(m.getString("userId"))
                && "task".equals(m.getString("kind")) && r.param("bizId").equals(m.getString("bizId"))
                && m.getLongValue("time") >= r.longParam("fromTime", 0) && m.getLongValue("time") <= r.longParam("toTime", Long.MAX_VALUE))));
        s.route("/mywork/getTaskMessagesByAreas.action", r -> {
            JSONArray areas = JSON.parseArray(r.param("regionTimes"));
            List<JSONObject> out = new ArrayList<>();
            for (int i = 0; i < areas.size(); i++) {
                String code = areas.getJSONObject(i).getString("regionCode");
                long from = areas.getJSONObject(i).getLongValue("time");
                // Unlike the path above, a region's time is exclusive here: only messages after it
                // come back.
                out.addAll(s.where("message", m -> r.uid().equals(m.getString("userId")) && "task".equals(m.getString("kind"))
                        && r.param("bizId").equals(m.getString("bizId")) && code.equals(m.getString("areaCode"))
                        && m.getLongValue("time") > from));
            }
            return taskMessages(out);
        });
        s.route("/mywork/getRevokeTask.action", r -> {
            List<String> ids = new ArrayList<>();
            for (JSONObject t : s.where("tb", t -> r.uid().equals(t.getString("revokedFrom")))) {
                ids.add(t.getString("id"));
            }
            return ids;
        });
        s.route("/mywork/getTbInfo.action", r -> need("tb", "id", r.param("tbId"), "图斑"));
        s.route("/mywork/getJflzFw.action", r -> {
            List<JSONObject> fw = s.where("tb", t -> r.param("id").equals(t.getString("id")) && r.param("prjId").equals(t.getString("prjId")));
            if (fw.isEmpty()) {
                throw new Fail("敏感点不存在");
            }
            return fw.get(0);
        });
        s.route("/mywork/preUpload.action", r -> {
            List<String> invalid = new ArrayList<>();
            List<String> finished = new ArrayList<>();
            for (String id : ids(r.param("tbIds"))) {
                JSONObject tb = s.one("tb", "id", id);
                if (tb == null) {
                    invalid.add(id);
                } else if (tb.getIntValue("status") >= 4) {
                    finished.add(id);
                }
            }
            for (String id : ids(r.param("prjIds"))) {
                if (s.one("prj", "id", id) == null) {
                    invalid.add(id);
                }
            }
            return row("invalidIds", invalid, "finishIds", finished);
        });
        s.route("/mywork/saveOrUpdatePrj.action", r -> {
            JSONObject prj = JSON.parseObject(r.param("json"));
            prj.put("userid", r.uid());
            // A project with the same id is replaced rather than added twice.
            s.delete("prj", p -> p.getString("id").equals(prj.getString("id")));
            return s.insert("prj", prj).get("id");
        });
        s.route("/mywork/getRejectRecord.action", r -> {
            List<JSONObject> rejects = s.where("reject", "tbId", r.param("tbId"));
            return rejects.isEmpty() ? null : rejects.get(rejects.size() - 1);
        });
        s.route("/mywork/getTaskProgress.action", this::progress);
        s.route("/mywork/getRwItems.action", r -> s.table("rwItem"));
        s.route("/mywork/getRwStatics.action", r -> {
            List<JSONObject> regions = new ArrayList<>();
            List<JSONObject> workers = new ArrayList<>();
            List<JSONObject> tbs = s.where("tb", t -> r.param("typeCode").equals(t.getString("typeCode"))
                    && String.valueOf(t.get("xzqdm")).startsWith(r.param("regionCode")));
            Map<String, List<JSONObject>> byRegion = group(tbs, "xzqdm");
            for (Map.Entry<String, List<JSONObject>> e : byRegion.entrySet()) {
                // tjcount counts parcels at status 4 or above.
                regions.add(row("xzqdm", e.getKey(), "count", e.getValue().size(), "tjcount", count(e.getValue(), 4)));
            }
            for (Map.Entry<String, List<JSONObject>> e : group(tbs, "userId").entrySet()) {
                JSONObject u = s.one("user", "id", e.getKey());
                workers.add(row("userId", e.getKey(), "name", u == null ? "" : u.get("rname"), "count", e.getValue().size(),
                        "tjcount", count(e.getValue(), 4)));
            }
            return row("regions", regions, "workers", workers);
        });
        s.route("/mywork/sendLeaderComments.action", r -> {
            notify(r.param("person"), "system", "领导批示", r.param("content"), r.uid());
            return null;
        });
        s.route("/mywork/regTaskZyq.action", r -> {
            for (String code : ids(r.param("areaIds"))) {
                s.insert("workArea", row("userId", r.uid(), "bizId", r.param("bizId"), "regionCode", code, "status", "pending"));
            }
            return null;
        });
        s.route("/mywork/queryTaskLevel.action", r -> row("level", need("configTask", "lowerId", r.param("taskId"), "任务").get("level")));
        s.route("/mywork/queryPendingTask.action", r -> {
            Set<String> applied = new HashSet<>();
            for (JSONObject a : mine("workArea", r)) {
                applied.add(a.getString("bizId"));
            }
            return s.where("configTask", t -> !applied.contains(t.getString("lowerId")));
        });
        s.route("/mywork/getWorkAreaTaskList.action", r -> s.where("configTask", t -> t.getIntValue("assignWorkArea") == 1));
    }

    /** Per configured task of the group (its classId): its parcels and those submitted, counted and in mu. */
    /** Task messages as sent: one that hands out a configured task carries its database's address. */
    private List<JSONObject> taskMessages(List<JSONObject> messages) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : messages) {
            JSONObject task = s.one("configTask", "lowerId", m.get("bizId"));
            JSONObject copy = (JSONObject) m.clone();
            // The message's data is swapped for a freshly built database when it equals the task's
            // dbUrl; the stored message keeps its original data.
            if (task != null && task.getString("dbUrl") != null && task.getString("dbUrl").equals(m.getString("data"))) {
                copy.put("data", configTaskUrl(task));
            } else if ("6".equals(m.getString("bizId")) && m.getIntValue("action") == 1 && s.one("prj", "id", m.get("data")) != null) {
                String key = "dczf/" + m.getString("data") + ".db"; // a 调查执法 project handed out, as its task database
                s.files.put(key, dczfTaskDb(s.one("prj", "id", m.get("data"))));
                copy.put("data", fileUrl(key));
            }
            out.add(copy);
        }
        return out;
    }

    private List<JSONObject> progress(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject task : s.where("configTask", "classId", r.param("groupId"))) {
            List<JSONObject> tbs = s.where("tb", "bizId", task.get("lowerId"));
            double mj = 0;
            double tjMj = 0;
            for (JSONObject t : tbs) {
                mj += t.getDoubleValue("mj");
                // The submitted area adds only parcels at status 4 or above.
                tjMj += t.getIntValue("status") >= 4 ? t.getDoubleValue("mj") : 0;
            }
            out.add(row("id", task.get("lowerId"), "name", task.get("configTaskName"), "args", row("total", tbs.size(),
                    "tj", count(tbs, 4), "totalMj", mj, "tjMj", tjMj)));
        }
        return out;
    }

    private static Map<String, List<JSONObject>> group(List<JSONObject> rows, String field) {
        Map<String, List<JSONObject>> out = new java.util.LinkedHashMap<>();
        for (JSONObject row : rows) {
            // First-seen order is kept, and a missing field groups under the key "null".
            out.computeIfAbsent(String.valueOf(row.get(field)), k -> new ArrayList<>()).add(row);
        }
        return out;
    }

    private static int count(List<JSONObject> tbs, int minStatus) {
        int n = 0;
        for (JSONObject t : tbs) {
            if (t.getIntValue("status") >= minStatus) {
                n++;
            }
        }
        return n;
    }

    private void configTasks() {
        s.route("/configTask/getConfigTaskList.action", r -> {
            Set<String> areas = new HashSet<>();
            for (JSONObject a : mine("workArea", r)) {
                // Work areas still pending do not open their tasks.
                if (!"pending".equals(a.getString("status"))) {
                    areas.add(a.getString("bizId"));
                }
            }
            List<JSONObject> out = new ArrayList<>();
            // A task is listed when one of the user's work areas for it is past pending, or when
            // the task is public.
            for (JSONObject t : s.where("configTask", t -> areas.contains(t.getString("lowerId")) || t.getIntValue("isPublic") == 1)) {
                JSONObject copy = (JSONObject) t.clone();
                // The field list is left out of the list reply; the fields stay on the stored row.
                copy.remove("fields");
                copy.put("totolTuben", s.where("tb", "bizId", t.get("lowerId")).size());
                copy.put("myTuban", s.where("tb", b -> t.getString("lowerId").equals(b.getString("bizId")) && r.uid().equals(b.getString("userId"))).size());
                out.add(copy);
            }
            return out;
        });
        s.route("/configTask/getMyTaskGroups.action", r -> {
            // the groups published for the user's region (or a region above it)
            JSONObject mine = s.one("region", "code", r.user.getString("regionCode"));
            return s.where("taskGroup", g -> mine != null && within(mine, g.getString("regionCode")));
        });
        s.route("/configTask/getConfigTaskDbUrls.action", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (String bizId : ids(r.param("bizIds"))) {
                JSONObject t = s.one("configTask", "lowerId", bizId);
                if (t != null && t.getString("dbUrl") != null) {
                    out.add(row("id", bizId, "bizId", bizId, "data", configTaskUrl(t), "time", now(), "type", 3, "isUpdate", true));
                }
            }
            return out;
        });
        s.route("/configTask/getConfigTaskDbUrl.action", r -> {
            JSONObject t = need("configTask", "lowerId", r.param("taskId"), "任务");
            return row("url", configTaskUrl(t), "shpUrl", t.get("shpUrl"));
        });
        s.route("/configTask/checkReceivedTask.action", r -> {
            for (String id : ids(r.param("ids"))) {
                JSONObject tb = s.one("tb", "id", id);
                // Gives true as soon as one parcel was received by another user; unknown ids are
                // skipped.
                if (tb != null && tb.getString("receivedBy") != null && !r.uid().equals(tb.getString("receivedBy"))) {
                    return row("received", true);
                }
            }
            return row("received", false);
        });
        s.route("/configTask/receivedTask.action", r -> {
            for (String id : ids(r.param("ids"))) {
                JSONObject tb = s.one("tb", "id", id);
                if (tb == null) {
                    // An unknown id becomes a new parcel of this bizId at status 0.
                    tb = s.insert("tb", row("id", id, "bizId", r.param("bizId"), "status", 0));
                }
                tb.put("receivedBy", r.uid());
            }
            return null;
        });
        s.route("/configTask/checkRwStateByIds.action", r -> {
            List<String> ytj = new ArrayList<>();
            List<String> ytb = new ArrayList<>();
            for (String id : ids(r.param("ids"))) {
                JSONObject tb = s.one("tb", "id", id);
                // Status 4 goes to ytj and status 8 to ytb; any other status goes to neither.
                if (tb != null && tb.getIntValue("status") == 4) {
                    ytj.add(id);
                } else if (tb != null && tb.getIntValue("status") == 8) {
                    ytb.add(id);
                }
            }
            return row("ytj", ytj, "ytb", ytb);
        });
        s.route("/configTask/deleteTubanByIds.action", r -> {
            List<String> deleted = new ArrayList<>();
            for (String id : ids(r.param("ids"))) {
                // Only parcels below status 4 are deleted, and the reply lists those removed.
                if (s.delete("tb", t -> id.equals(t.getString("id")) && t.getIntValue("status") < 4) > 0) {
                    deleted.add(id);
                }
            }
            return deleted;
        });
        s.route("/configTask/preUpload.action", r -> {
            List<String> locked = new ArrayList<>();
            for (String id : ids(r.param("ids"))) {
                JSONObject tb = s.one("tb", "id", id);
                if (tb != null && tb.getIntValue("status") >= 4) {
                    locked.add(id);
                }
            }
            return locked;
        });
        s.route("/configTask/getGstByTbIds.action", r -> {
            Set<String> ids = ids(r.param("ids"));
            return s.where("gst", g -> ids.contains(g.getString("tbId")));
        });
        s.route("/configTask/getPointsInPolygon.action", r -> {
            List<JSONObject> points = new ArrayList<>();
            // a plan started from the map (no task) goes through the parcels of every task
            for (JSONObject tb : inside("tb", r.param("wkt"), t -> r.param("taskId").isEmpty() || r.param("taskId").equals(t.getString("bizId")))) {
                points.add(row("lon", tb.get("lon"), "lat", tb.get("lat"), "id", tb.get("id")));
            }
            return points;
        });
    }

    private static final GeometryFactory GEOMETRY = new GeometryFactory();

    /** The shape of a WKT text (longitude, latitude), or null when there is none. */
    private static Geometry shape(String wkt) {
        try {
            // Null or blank text gives null; text that does not parse refuses the request with
            // Fail.
            return wkt == null || wkt.trim().isEmpty() ? null : new WKTReader(GEOMETRY).read(wkt);
        } catch (Exception e) {
            throw new Fail("图形格式错误：" + wkt);
        }
    }

    private static Geometry point(double lon, double lat) {
        return GEOMETRY.createPoint(new Coordinate(lon, lat));
    }

    /**
     * The shape in metres east and north of (0, lat0): a local plane scaled by the WGS84 ellipsoid's
     * radii at lat0 (fine over a county); close to, not the same as, the app's own measure of a drawn
     * range, so parts of a range can add up to a few hundredths of a mu more or less than its 合计.
     */
    private static Geometry metres(Geometry g, double lat0) {
        double sin = Math.sin(Math.toRadians(lat0));
        double e2 = 0.00669438;
        double w = Math.sqrt(1 - e2 * sin * sin);
        Geometry m = (Geometry) g.clone();
        m.apply((com.vividsolutions.jts.geom.CoordinateFilter) c -> {
            // Each radius times π/180 gives metres per degree: at lat0 0 the x factor is about
            // 111319.5.
            c.x *= Math.toRadians(6378137 * Math.cos(Math.toRadians(lat0)) / w);
            c.y *= Math.toRadians(6378137 * (1 - e2) / (w * w * w));
        });
        // JTS caches the envelope, so it must be reset after the coordinates are changed in place.
        m.geometryChanged();
        return m;
    }

    /** Area in mu (亩, 666.67 m2), two decimals. */
    private static double mu(Geometry g) {
        // 1000 m² gives 1000 / 666.6667 = 1.4999999, which times 100 rounds to 150, so 1.5.
        return Math.round(metres(g, g.getCentroid().getY()).getArea() / 666.6667 * 100) / 100.0;
    }

    /** Distance in metres between two shapes. */
    private static double metresBetween(Geometry a, Geometry b) {
        double lat0 = a.getCentroid().getY();
        // Both shapes are scaled at a's centroid latitude, so they share one plane.
        return metres(a, lat0).distance(metres(b, lat0));
    }

    /** Rows (with lon, lat) whose point lies in the WKT shape. */
    private List<JSONObject> inside(String table, String wkt, Predicate<JSONObject> also) {
        Geometry area = shape(wkt);
        if (area == null) {
            throw new Fail("缺少范围");
        }
        return s.where(table, row -> row.containsKey("lon") && also.test(row)
                && area.intersects(point(row.getDoubleValue("lon"), row.getDoubleValue("lat"))));
    }

    /** The clue approveId of the task taskId. */
    private JSONObject approve(Req r) {
        List<JSONObject> found = s.where("approve", a -> r.param("approveId").equals(a.getString("id"))
                && (r.param("taskId").isEmpty() || r.param("taskId").equals(a.getString("taskId"))));
        if (found.isEmpty()) {
            throw new Fail("审核记录不存在");
        }
        return found.get(0);
    }

    /**
     * A clue's page as the app reads it: the fields its task defines, named by their aliases, with
     * the clue's values (jbxx the basic ones, wyxx those of the field work), every field of the clue
     * by its own name (tbInfo) and its shape.
     */
    private JSONObject clueInfo(JSONObject clue) {
        JSONObject task = s.one("configTask", "lowerId", clue.get("taskId"));
        JSONArray fields = task == null ? new JSONArray() : task.getJSONArray("fields");
        List<JSONObject> jbxx = new ArrayList<>();
        List<JSONObject> wyxx = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++) {
            JSONObject f = fields.getJSONObject(i);
            if (clue.containsKey(f.getString("name"))) {
                (f.getIntValue("outwork") == 1 ? wyxx : jbxx).add(row("name", f.get("alias"), "value", clue.getString(f.getString("name"))));
            }
        }
        List<JSONObject> tbInfo = new ArrayList<>();
        for (String key : clue.keySet()) {
            // Takes every f_ key of the clue, whether the task defines it or not.
            if (key.startsWith("f_")) {
                tbInfo.add(row("name", key, "value", clue.getString(key)));
            }
        }
        return row("jbxx", jbxx, "wyxx", wyxx, "tbInfo", tbInfo, "shape", clue.get("shape"));
    }

    /** A clue's approval record, as its page lists it (the handler, the result, the note, the evidence where it is served). */
    private JSONObject approveRecord(Req r, int status) {
        List<String> zzcl = new ArrayList<>();
        // zzcl must be a JSON array text, or no evidence is recorded; paths not in the store are
        // kept as given.
        for (Object path : r.param("zzcl").startsWith("[") ? JSON.parseArray(r.param("zzcl")) : new JSONArray()) {
            String key = objectKey(String.valueOf(path));
            zzcl.add(key == null ? String.valueOf(path) : fileUrl(key));
        }
        // approveId and tbid both take the taskId parameter, which is the clue's id.
        return s.insert("approveRecord", row("approveId", r.param("taskId"), "tbid", r.param("taskId"), "type", r.intParam("type", 0),
                "option", r.intParam("option", 0), "sjlx", r.intParam("sjlx", 0), "status", status, "description", r.param("description"),
                "remark", r.param("remark"), "approveUser", r.param("rname"), "stepname", r.param("approveLevel"), "approveTime", now(),
                "zzcl", zzcl));
    }

    private void approvals() {
        s.route("/approve/findAppTbInfo.action", r -> clueInfo(approve(r)));
        s.route("/approve/getMediaList.action", r -> s.where("media", "galleryId", r.param("approveId")));
        s.route("/approve/getApproveRecord.action", r -> s.where("approveRecord", "approveId", r.param("approveId")));
        s.route("/approve/getApproveResult.action", r -> s.where("approveResult", "approveId", r.param("approveId")));
        // status 1 lists every clue, 2 those waiting (status 0), 3 those handled
        s.route("/approve/getNotApproveList.action", r -> page(s.where("approve", a -> r.param("taskId").equals(a.getString("taskId"))
                && (r.intParam("approveType", 0) <= 0 || a.getIntValue("approveType") == r.intParam("approveType", 0)) // 0: every clue
                && (r.intParam("status", 1) == 2 ? a.getIntValue("status") == 0 : r.intParam("status", 1) != 3 || a.getIntValue("status") != 0)
                && (r.param("regionCode").isEmpty() || String.valueOf(a.get("regionCode")).startsWith(r.param("regionCode")))
                && (r.param("keyword").isEmpty() || String.valueOf(a.get("f_tbmc")).contains(r.param("keyword")))), r));
        s.route("/approve/queryTaskCount.action", r -> {
            List<JSONObject> all = s.where("approve", "taskId", r.param("taskId"));
            int wait = s.where("approve", a -> r.param("taskId").equals(a.getString("taskId")) && a.getIntValue("status") == 0).size();
            return row("allCount", all.size(), "waitCount", wait, "overCount", all.size() - wait);
        });
        s.route("/approve/submitApproveRecord.action", r -> {
            // the clue is handled (已办结 on its list: status 10 at stage 101)
            JSONObject approve = need("approve", "id", r.param("taskId"), "审核记录");
            // option 1 (the default) approves with status 1; any other value gives status 2.
            approve.put("status", r.intParam("option", 1) == 1 ? 1 : 2);
            approve.put("f_status", 10);
            approve.put("f_review_stage", 101);
            return approveRecord(r, approve.getIntValue("status")).get("id");
        });
        s.route("/approve/rejectTask.action", r -> {
            // sent back (已驳回: status 2 at stage 90)
            JSONObject approve = need("approve", "id", r.param("taskId"), "审核记录");
            approve.put("status", 3);
            approve.put("f_status", 2);
            approve.put("f_review_stage", 90);
            s.insert("reject", row("tbId", r.param("taskId"), "remark", r.param("remark"), "rname", r.param("rname"), "time", now()));
            approveRecord(r, 3);
            return null;
        });
        s.route("/approve/pushApprove.action", r -> {
            JSONObject approve = need("approve", "id", r.param("taskId"), "审核记录");
            // Only an approved clue (status 1) can be pushed.
            if (approve.getIntValue("status") != 1) {
                throw new Fail("该图斑尚未审核通过");
            }
            return s.insert("approveResult", row("approveId", r.param("taskId"), "status", "已推送", "handler", r.user.get("rname"),
                    "handleTime", System.currentTimeMillis())).get("id");
        });
        s.route("/approve/checkAuditUser.action", r -> {
            // action 1 passes the clue on to its auditor, 2 sends it back to whoever submitted it
            JSONObject approve = need("approve", "id", r.param("taskId"), "审核记录");
            JSONObject auditor = s.one("user", "id", approve.getString(r.intParam("action", 1) == 2 ? "userId" : "auditorId"));
            return auditor == null ? null : row("userid", auditor.get("id"), "rname", auditor.get("rname"), "phone", auditor.get("tel"),
                    "regioncode", auditor.get("regionCode"), "regionName", auditor.get("regionName"), "rolename", auditor.get("roleNames"));
        });
    }

    // ------------------------------------------------------------------ cloud queries

    /**
     * The analysis of a query: the land use inside its drawn range (the query's wkt), each parcel
     * clipped to the range with its area in mu; a query without a range takes the parcels under its
     * centre, whole. The result the app downloads is an SQLite database: a Summary row and a table
     * for each analysed item (see items) (the item's vectorTable: an id column holding the query id,
     * then its fields, filled from the land use rows by the field's "from" key, or its name; "percent"
     * is the row's share of the area; 权属分析's table also has the columns the app's ownership page
     * sums: the owner (qsdwmc) and the area under the parcel's ownership kind, see OWNERSHIP_COLUMNS;
     * 基本农田分析's also has an empty date, as the app reads the current rows by it),
     * and the item's imageTable: its pictures (image_type 0 the
     * parts inside the range, 1 the thematic map of the parcels whole) with the box they cover.
     * The result is kept in the query for its reports.
     */
    private void analyse(JSONObject query) {
        Geometry range = shape(query.getString("wkt"));
        Geometry centre = point(query.getDoubleValue("centerLon"), query.getDoubleValue("centerLat"));
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject land : s.table("landUse")) {
            Geometry parcel = shape(land.getString("wkt"));
            // With no range a parcel counts whole when it holds the centre; with a range only the
            // overlap counts, and pieces without area, such as lines or points, are dropped below.
            Geometry part = range == null ? (parcel.intersects(centre) ? parcel : null) : parcel.intersection(range);
            if (part != null && part.getArea() > 0) {
                JSONObject hit = (JSONObject) land.clone();
                // mj is the clipped part's area and wkt is its shape; every other field is the
                // land row's.
                hit.put("mj", mu(part));
                hit.put("wkt", part.toText());
                hits.add(hit);
            }
        }
        query.put("landUse", hits);
        // The file is replaced whenever a query with the same id is analysed again.
        s.files.put("cloud/" + query.getString("id") + ".db", resultDb(query, hits));
    }

    /**
     * The items a query analyses: its node's (or, without one, those of the nodes of its kind: 0
     * query, 1 analysis) whose tag it names, else whose names its analysis types (the app's
     * analyzetype list) name, else all.
     */
    private List<JSONObject> items(JSONObject query) {
        // The types are split on 、, | or a comma.
        Set<String> names = new HashSet<>(Arrays.asList(query.getString("analyzeTypes").split("[、|,]")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject node : s.where("cloudNode", n -> query.getString("nodeId").isEmpty()
                ? n.getIntValue("type") == query.getIntValue("typeMark") : query.getString("nodeId").equals(n.getString("id")))) {
            for (Object o : node.getJSONArray("items")) {
                JSONObject item = (JSONObject) o;
                // With a tag, only the item of that tag is taken; without one, the items named in
                // the types are taken, or all of them when the types are empty.
                boolean named = query.getString("tag").isEmpty() ? names.contains(item.getString("name"))
                        || query.getString("analyzeTypes").isEmpty() : query.getString("tag").equals(item.getString("tag"));
                if (named) {
                    out.add(item);
                }
            }
        }
        return out;
    }

    /**
     * The ownership columns of 权属分析's table: the owner, then the area by the parcel's ownership
     * kind (qsxz, the app's codes: 10 国有土地所有权, 20 国有土地使用权, 30 集体土地所有权, 40 集体土地使用权;
     * any other kind counts as other).
     */
    private static final List<String> OWNERSHIP_COLUMNS = Arrays.asList("owner_dept_name NVARCHAR2",
            "gy_own_mj DOUBLE", "gy_use_mj DOUBLE", "jt_own_mj DOUBLE", "jt_use_mj DOUBLE", "other_mj DOUBLE");
    private static final List<String> OWNERSHIP_KINDS = Arrays.asList("10", "20", "30", "40");

    private byte[] resultDb(JSONObject query, List<JSONObject> hits) {
        SqliteFile db = new SqliteFile();
        int summary = db.table("Summary", "id NVARCHAR2", "analyze_type NVARCHAR2", "isSuccess INTEGER",
                "finish_time NVARCHAR2", "long_ploygon INTEGER");
        double total = 0;
        for (JSONObject hit : hits) {
            total += hit.getDoubleValue("mj");
        }
        for (JSONObject item : items(query)) {
            JSONObject app = item.getJSONObject("tableContentApp");
            JSONObject vector = app == null ? null : app.getJSONObject("vectorTable");
            // An item with no vectorTable gets no table and no Summary row.
            if (vector == null) {
                continue;
            }
            JSONArray fields = vector.getJSONArray("fields");
            List<String> columns = new ArrayList<>(Arrays.asList("id NVARCHAR2"));
            for (int f = 0; f < fields.size(); f++) {
                String type = fields.getJSONObject(f).getString("type");
                columns.add(fields.getJSONObject(f).getString("name") + ("double".equals(type) || "float".equals(type) ? " DOUBLE"
                        : "int".equals(type) ? " INTEGER" : " NVARCHAR2"));
            }
            boolean owners = "权属分析".equals(item.getString("name"));
            if (owners) {
                columns.addAll(OWNERSHIP_COLUMNS);
            }
            if ("基本农田分析".equals(item.getString("name"))) {
                columns.add("date NVARCHAR2"); // the app reads this item's current rows: those with no date
            }
            int table = db.table(vector.getString("name"), columns.toArray(new String[0]));
            for (JSONObject hit : hits) {
                Object[] values = new Object[columns.size()];
                values[0] = query.getString("id");
                for (int f = 0; f < fields.size(); f++) {
                    JSONObject field = fields.getJSONObject(f);
                    String from = field.getString("from") == null ? field.getString("name") : field.getString("from");
                    // percent is the hit's share of the summed area, e.g. 2 mu of 8 gives 25.0,
                    // and it is 0 when the total is 0.
                    Object value = "percent".equals(from) ? (total == 0 ? 0.0 : hit.getDoubleValue("mj") * 100 / total) : hit.get(from);
                    values[1 + f] = value instanceof Number && !"int".equals(field.getString("type"))
                            ? (Object) ((Number) value).doubleValue() : value;
                }
                if (owners) {
                    // qsxz "30" gives index 2, so the hit's mj goes to jt_own_mj; an unknown kind
                    // gives -1 and lands in other_mj (k = 4).
                    int kind = OWNERSHIP_KINDS.indexOf(hit.getString("qsxz"));
                    values[1 + fields.size()] = hit.getString("qsdwmc");
                    for (int k = 0; k < 5; k++) {
                        values[2 + fields.size() + k] = k == (kind < 0 ? 4 : kind) ? hit.getDoubleValue("mj") : 0.0;
                    }
                }
                db.row(table, values);
            }
            String images = app.getJSONObject("imageTable") == null ? "" : app.getJSONObject("imageTable").getString("name");
            // No picture table is made when nothing was hit.
            if (!images.isEmpty() && !hits.isEmpty()) {
                int pictures = db.table(images, "id NVARCHAR2", "date NVARCHAR2", "image_type INTEGER", "layer_pic BLOB", "image_wkt NVARCHAR2");
                List<JSONObject> whole = new ArrayList<>();
                for (JSONObject hit : hits) {
                    whole.add(s.one("landUse", "id", hit.get("id")));
                }
                for (int type = 0; type < 2; type++) {
                    List<JSONObject> drawn = type == 0 ? hits : whole;
                    // Picture 0 draws the clipped parts and picture 1 the whole parcels, each
                    // framed to what it draws.
                    Envelope frame = frame(shape(query.getString("wkt")), drawn);
                    db.row(pictures, query.getString("id") + "-" + type, now(), (long) type,
                            picture(frame, shape(query.getString("wkt")), drawn), GEOMETRY.toGeometry(frame).toText());
                }
            }
            db.row(summary, item.getString("id"), item.getString("name"), 1, now(), 0);
        }
        return db.bytes();
    }

    /** The square box a result's picture covers: the range and the parcels, with a margin. */
    private static Envelope frame(Geometry range, List<JSONObject> parcels) {
        Envelope box = range == null ? new Envelope() : new Envelope(range.getEnvelopeInternal());
        for (JSONObject p : parcels) {
            box.expandToInclude(shape(p.getString("wkt")).getEnvelopeInternal());
        }
        // Makes a square whose side is the larger side times 1.1: a box 0.02 wide and 0.01 high
        // gives a square 0.022 on a side around the box's centre.
        double half = Math.max(box.getWidth(), box.getHeight()) * 0.55;
        return new Envelope(box.centre().x - half, box.centre().x + half, box.centre().y - half, box.centre().y + half);
    }

    /** A result's picture (PNG) of the box: each parcel filled in its land use's colour, the range outlined in red. */
    private static byte[] picture(Envelope frame, Geometry range, List<JSONObject> parcels) {
        int size = 240;
        // Pixels per degree across the frame; y is flipped because image rows grow downward.
        double scale = size / frame.getWidth();
        ShapeWriter writer = new ShapeWriter((c, p) -> p.setLocation((c.x - frame.getMinX()) * scale, (frame.getMaxY() - c.y) * scale));
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size, size);
        for (JSONObject p : parcels) {
            // The hue comes from the low byte of dlmc's hash, so the same land use always gets the
            // same colour.
            g.setColor(Color.getHSBColor((p.getString("dlmc").hashCode() & 0xff) / 255f, 0.45f, 0.85f));
            g.fill(writer.toShape(shape(p.getString("wkt"))));
        }
        if (range != null) {
            g.setColor(Color.RED);
            g.setStroke(new BasicStroke(4));
            g.draw(writer.toShape(range));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    private void cloud() {
        s.route("/cloud/addNewCloudQuery.action", r -> {
            JSONObject region = regionAt(r.doubleParam("centerLon"), r.doubleParam("centerLat"), 3);
            // the query of an earlier one (parentId) joins its request; a gallery's or mission's
            // query names its own request (parentId = its id)
            JSONObject parent = r.param("parentId").isEmpty() ? null : s.one("cloudQuery", "id", r.param("parentId"));
            // A given requestId wins, then the parent's; when no such query exists, a non-empty
            // parentId itself is used, and otherwise a new id.
            String requestId = !r.param("requestId").isEmpty() ? r.param("requestId")
                    : parent != null ? parent.getString("requestId") : r.param("parentId").isEmpty() ? s.newId() : r.param("parentId");
            // the shape and analysis types: the param of the app's query pages, or a whole query (createCloud)
            JSONObject param = r.param("param").startsWith("{") ? JSON.parseObject(r.param("param")) : new JSONObject();
            String wkt = param.containsKey("range") ? param.getString("range") : param.getString("wkt");
            String types = param.containsKey("analyzetype") ? param.getString("analyzetype") : param.getString("analyzeType_exchange");
            // the app's id is kept (a query sent again replaces the earlier one)
            String id = r.param("id");
            // Only the caller's own query of that id is replaced; an empty id replaces nothing.
            s.delete("cloudQuery", q -> !id.isEmpty() && id.equals(q.getString("id")) && r.uid().equals(q.getString("userId")));
            // analyse, when sent, sets typeMark (1 for true, 0 for false); otherwise typeMark is
            // taken as sent.
            JSONObject query = s.insert("cloudQuery", row("id", id, "userId", r.uid(), "requestId", requestId, "nodeId", r.param("nodeId"),
                    "tag", r.param("tag"), "typeMark", r.params.containsKey("analyse") ? (r.boolParam("analyse") ? 1 : 0) : r.intParam("typeMark", 0),
                    "bh", r.param("bh"), "param", r.param("param"), "wkt", wkt == null ? "" : wkt, "analyzeTypes", types == null ? "" : types,
                    "galleryType", r.param("galleryType"), "centerLon", r.doubleParam("centerLon"), "centerLat", r.doubleParam("centerLat"),
                    "mod", r.intParam("mod", 0), "parentId", r.param("parentId"),
                    "regionCode", region == null ? "" : region.get("code"), "regionName", region == null ? "" : region.get("name"),
                    "locationName", region == null ? "" : fullName(region), "requestTime", now(), "state", 0, "reported", false));
            // The analysis runs within the request, so the reply comes with the query already at
            // state 1 and its result URL set.
            analyse(query);
            query.put("state", 1);
            query.put("resultTime", now());
            query.put("url", fileUrl("cloud/" + query.getString("id") + ".db"));
            return row("id", query.get("id"), "requestId", requestId, "regionCode", query.get("regionCode"),
                    "locationName", query.get("locationName"), "message", region == null ? "查询点不在已知行政区内" : "");
        });
        // unreported keeps only finished queries not yet reported; deleted queries never come
        // back.
        s.route("/cloud/getCloudResult.action", r -> s.where("cloudQuery", q -> r.uid().equals(q.getString("userId"))
                && !q.getBooleanValue("deleted")
                && (!r.boolParam("unreported") || q.getIntValue("state") == 1 && !q.getBooleanValue("reported"))
                && (!r.params.containsKey("typeMark") || q.getIntValue("typeMark") == r.intParam("typeMark", 0))
                && (r.param("requestId").isEmpty() || r.param("requestId").equals(q.getString("requestId")))));
        s.route("/cloud/getCloudResultById.action", r -> need("cloudQuery", "id", r.param("id"), "云查询"));
        s.route("/cloud/getCloudServiceDbUrl.action", r -> {
            List<JSONObject> qs = s.where("cloudQuery", q -> r.param("requestId").equals(q.getString("requestId"))
                    && r.param("tag").equals(q.getString("tag")) && q.getIntValue("state") == 1);
            if (qs.isEmpty()) {
                throw new Fail("云查询结果尚未生成");
            }
            return row("url", qs.get(0).get("url"));
        });
        s.route("/cloud/getCloudDbUrls.action", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (String id : ids(r.param("ids"))) {
                JSONObject q = s.one("cloudQuery", "id", id);
                if (q != null && q.getIntValue("state") == 1) {
                    out.add(row("id", id, "dbUrl", q.get("url")));
                }
            }
            return out;
        });
        s.route("/cloud/downloadCloudPdf.action", r -> {
            // the report of the request's query (type 0) or analysis (type 1) of the tag, from its kept result
            List<JSONObject> qs = s.where("cloudQuery", q -> r.param("requestId").equals(q.getString("requestId"))
                    && r.param("tag").equals(q.getString("tag")) && q.getIntValue("typeMark") == r.intParam("type", 0));
            if (qs.isEmpty()) {
                throw new Fail("云查询不存在");
            }
            JSONObject q = qs.get(0);
            return new Bytes(Pdf.of((r.intParam("type", 0) == 1 ? "云分析报告 " : "云查询报告 ") + q.getString("bh"),
                    row("编号", q.get("bh"), "位置", q.get("locationName"), "范围", q.get("wkt"), "土地利用", q.get("landUse"))),
                    "application/pdf");
        });
        s.route("/cloud/reportCloud.action", r -> {
            Set<String> ids = ids(r.param("ids"));
            for (JSONObject q : mine("cloudQuery", r)) {
                if (ids.contains(q.getString("id"))) {
                    q.put("reported", true);
                }
            }
            return null;
        });
        s.route("/cloud/delCloudService.action", r -> {
            // one query by id, or a request's queries of the typeMark asked for (queries or analyses)
            int n = 0;
            for (JSONObject q : mine("cloudQuery", r)) {
                // && binds tighter than ||: an id match is enough, and otherwise requestId must
                // match, along with typeMark when it is sent.
                if (q.getString("id").equals(r.param("id")) || !r.param("requestId").isEmpty() && r.param("requestId").equals(q.getString("requestId"))
                        && (!r.params.containsKey("typeMark") || q.getIntValue("typeMark") == r.intParam("typeMark", 0))) {
                    q.put("deleted", true);
                    n++;
                }
            }
            return n;
        });
        s.route("/cloud/renameCloudService.action", r -> {
            int n = 0;
            for (JSONObject q : mine("cloudQuery", r)) {
                // Without an id, every query of the request is renamed.
                if (r.param("id").isEmpty() ? r.param("requestId").equals(q.getString("requestId")) : r.param("id").equals(q.getString("id"))) {
                    q.put("bh", r.param("bh"));
                    n++;
                }
            }
            return n;
        });
        s.route("/cloud/getAnalyzeTemporal.action", r -> s.where("temporal", "analyzeName", r.param("analyzeType")));
        s.route("/cloud/getCloudErrorList.action", r -> r.intParam("type", 0) == 1 ? mine("cloudError", r) : s.table("cloudError"));
        s.route("/cloud/queryAllSpatialMedias.action", r -> {
            return inside("historyImage", r.param("wkt"), h -> true);
        });
        s.route("/cloud/getPicsByDistance.action", r -> {
            // photos within distance metres of the shape (or of the point), in the region, taken in the time range
            Geometry near = shape(r.param("wkt")) == null ? point(r.doubleParam("lon"), r.doubleParam("lat")) : shape(r.param("wkt"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : s.where("media", m -> m.containsKey("lon") && m.getLongValue("time") >= r.longParam("startTime", 0)
                    && m.getLongValue("time") <= r.longParam("endTime", Long.MAX_VALUE))) {
                JSONObject at = regionAt(m.getDoubleValue("lon"), m.getDoubleValue("lat"), 5);
                // A photo is kept when it lies within distance metres and, if regionCode is given,
                // was taken inside that region; a photo outside every known region then fails.
                if (metresBetween(near, point(m.getDoubleValue("lon"), m.getDoubleValue("lat"))) <= r.intParam("distance", 0)
                        && (r.param("regionCode").isEmpty() || at != null && within(at, r.param("regionCode")))) {
                    JSONObject g = s.one("gallery", "id", m.getString("galleryId"));
                    JSONObject owner = g == null ? null : s.one("user", "id", g.getString("userId"));
                    out.add(row("id", m.get("id"), "glid", m.get("galleryId"), "xzqdm", at == null ? "" : at.get("code"),
                            "lon", m.get("lon"), "lat", m.get("lat"), "url", fileUrl(m.getString("path")), "servePath", m.get("path"),
                            "ly", 1, "pssj", m.get("time"), "psry", owner == null ? "" : owner.get("rname"),
                            "rwmc", g == null ? "" : g.get("galleryName")));
                }
            }
            return out;
        });
        s.route("/cloud/uploadShareCloud.action", r -> {
            JSONObject upload = store(r, "file", "share");
            return row("url", fileUrl(upload.getString("path")), "cloudId", r.param("cloudId"));
        });
        s.route("/archive/getTemplates.action", r -> {
            // for a request: the templates whose analysis (tag) one of its finished queries has
            Set<String> tags = new HashSet<>();
            for (JSONObject q : s.where("cloudQuery", q -> r.param("requestId").equals(q.getString("requestId")) && q.getIntValue("state") == 1)) {
                tags.add(q.getString("tag"));
            }
            // A template with no bizId or no tag fits any business or request.
            return s.where("archiveTemplate", t -> t.getIntValue("type") == r.intParam("type", 0)
                    && (t.getString("bizId") == null || r.param("bizId").isEmpty() || r.param("bizId").equals(t.getString("bizId")))
                    && (r.param("requestId").isEmpty() || t.getString("tag") == null || tags.contains(t.getString("tag"))));
        });
        s.route("/archive/makeArchive.action", r -> {
            JSONObject template = need("archiveTemplate", "id", r.param("templateId"), "模板");
            if (template.getIntValue("type") != r.intParam("type", 0)) {
                throw new Fail("模板不适用于该类档案");
            }
            // Without json, the PDF lists every query of the request, deleted or not.
            Object content = r.param("json").isEmpty() ? s.where("cloudQuery", "requestId", r.param("requestId")) : JSON.parse(r.param("json"));
            return new Bytes(Pdf.of(template.getString("name"), content), "application/pdf");
        });
        s.route("/export/pdf.action", r -> {
            JSONObject template = need("archiveTemplate", "id", r.param("templateId"), "模板");
            return new Bytes(Pdf.of(template.getString("name"), need("gallery", "id", r.param("id"), "图集")), "application/pdf");
        });
    }

    private static double distance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Haversine on a 6371000 m sphere, so it differs slightly from metresBetween's ellipsoid
        // scaling.
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ------------------------------------------------------------------ shares

    private void shares() {
        s.route("/share/share.action", r -> {
            // Kind 2 shares a cloud request by its requestId; any other kind shares a gallery or
            // an object described by json.
            if (r.intParam("kind", 0) == 2 && s.where("cloudQuery", "requestId", r.param("objectId")).isEmpty()) {
                throw new Fail("云查询不存在");
            }
            List<JSONObject> medias = s.where("media", "galleryId", r.param("objectId"));
            JSONObject share = s.insert("share", row("from", r.uid(), "targetType", r.param("targetType"), "objectId", r.param("objectId"),
                    "kind", r.intParam("kind", 0), "json", r.param("json"), "targets", r.param("targets"), "time", now(), "cancelled", false));
            String image = medias.isEmpty() ? "" : fileUrl(medias.get(0).getString("path"));
            return row("shareId", share.get("id"), "imageUrl", image);
        });
        s.route("/share/preview.action", r -> shared(r, false));
        s.route("/share/accept.action", r -> shared(r, true));
        s.route("/share/cancel.action", r -> {
            int n = 0;
            for (JSONObject share : s.where("share", "from", r.uid())) {
                boolean match = r.param("shareId").equals(share.getString("id")) || !r.param("objectId").isEmpty()
                        && r.param("objectId").equals(share.getString("objectId"))
                        && (r.param("target").isEmpty() || ids(share.getString("targets")).contains(r.param("target")));
                if (match) {
                    share.put("cancelled", true);
                    n++;
                }
            }
            return n;
        });
    }

    private boolean isTarget(JSONObject share, Req r) {
        Set<String> targets = ids(share.getString("targets"));
        if ("workGroup".equals(share.getString("targetType"))) {
            for (String workId : targets) {
                if (!s.where("member", m -> workId.equals(m.getString("workId")) && r.uid().equals(m.getString("userId"))).isEmpty()) {
                    return true;
                }
            }
            return false;
        }
        // The sharer also counts as a target; a work-group share only checks membership.
        return targets.contains(r.uid()) || r.uid().equals(share.getString("from"));
    }

    /** The shared object: queries copied to the receiver on accept, or the gallery with its media. */
    private Object shared(Req r, boolean accept) {
        JSONObject share = need("share", "id", r.param("shareId"), "分享");
        if (share.getBooleanValue("cancelled")) {
            throw new Fail("分享已被取消");
        }
        if (!isTarget(share, r)) {
            throw new Fail("当前用户暂无数据权限");
        }
        if (share.getIntValue("kind") == 2) {
            Set<String> tags = r.param("tags").isEmpty() ? null : ids(r.param("tags"));
            List<JSONObject> services = new ArrayList<>();
            // Accepting gives every copied query one new requestId; a preview keeps the shared
            // request's id.
            String newRequestId = accept ? s.newId() : share.getString("objectId");
            for (JSONObject q : s.where("cloudQuery", "requestId", share.getString("objectId"))) {
                if (tags != null && !tags.contains(q.getString("tag"))) {
                    continue;
                }
                if (accept) {
                    JSONObject copy = (JSONObject) q.clone();
                    copy.remove("id");
                    copy.put("userId", r.uid());
                    copy.put("requestId", newRequestId);
                    copy.put("shareId", share.get("id"));
                    copy.put("reported", true);
                    s.insert("cloudQuery", copy);
                    // The copy's url is set after insertion and points at the original query's
                    // result file.
                    copy.put("url", fileUrl("cloud/" + q.getString("id") + ".db"));
                    services.add(copy);
                } else {
                    services.add(q);
                }
            }
            if (accept) {
                share.put("acceptedBy", r.uid());
            }
            return row("services", services, "requestId", newRequestId);
        }
        JSONObject object = s.one("gallery", "id", share.getString("objectId"));
        if (object == null) {
            // With no gallery of that id, the share's json is used, or just the id when there is
            // no json.
            object = share.getString("json").isEmpty() ? row("id", share.get("objectId")) : JSON.parseObject(share.getString("json"));
        }
        List<JSONObject> medias = new ArrayList<>();
        for (JSONObject m : s.where("media", "galleryId", share.getString("objectId"))) {
            JSONObject copy = (JSONObject) m.clone();
            copy.put("downloadUrl", fileUrl(m.getString("path")));
            medias.add(copy);
        }
        if (accept) {
            share.put("acceptedBy", r.uid());
        }
        return row("object", object, "mediaList", medias);
    }

    // ------------------------------------------------------------------ galleries, media and sync

    private void galleries() {
        // Returns operations after lastSyncTime that the app has not yet confirmed through
        // uploadSync.
        s.route("/sync/getSync.action", r -> s.where("oper", o -> r.uid().equals(o.getString("ownerId"))
                && o.getLongValue("opttime") > r.longParam("lastSyncTime", 0) && !o.getBooleanValue("applied")));
        s.route("/sync/getSyncOne.action", r -> s.where("oper", o -> r.uid().equals(o.getString("ownerId"))
                && (r.param("baseId").equals(o.getString("objid")) || r.param("baseId").equals(o.getString("parentobjid")))
                && o.getLongValue("opttime") > r.longParam("lastSyncTime", 0)));
        s.route("/sync/uploadSync.action", r -> {
            Set<String> applied = ids(r.param("ids"));
            for (JSONObject o : s.where("oper", "ownerId", r.uid())) {
                if (applied.contains(o.getString("id"))) {
                    o.put("applied", true);
                }
            }
            if (!r.files.isEmpty()) {
                // Only the first uploaded file is stored, and it is logged as an operation already
                // applied.
                String field = r.files.keySet().iterator().next();
                JSONObject upload = store(r, field, "sync");
                s.insert("oper", row("ownerId", r.uid(), "objid", upload.get("id"), "objtype", 9, "optori", 1, "opttime", now(),
                        "opttype", 1, "optuserid", r.uid(), "parentobjid", "", "data", upload.getString("path"), "applied", true));
            }
            return now();
        });
        s.route("/gallery/uploadGallery.action", r -> {
            // the uploaded database: its galleries (table basic) are filed under the app's own ids,
            // and its photos and videos (table media) that reached the object store are listed
            // under their gallery or parcel (f_galleryid)
            JSONObject upload = store(r, "file", "gallery");
            Map<String, List<Map<String, Object>>> db = SqliteFile.read(r.files.get("file"));
            List<JSONObject> orgList = new ArrayList<>();
            List<JSONObject> xfjbList = new ArrayList<>();
            for (Map<String, Object> b : db.getOrDefault("basic", new ArrayList<>())) {
                String id = String.valueOf(b.get("f_id"));
                // A gallery sent again replaces its earlier row under the same id.
                s.delete("gallery", g -> id.equals(g.getString("id")));
                JSONObject gallery = s.insert("gallery", row("id", id, "userId", r.uid(), "name", b.get("f_name"),
                        "galleryName", b.get("f_heading"), "type", b.get("f_type"), "desc", b.get("f_desc"), "shape", b.get("f_shape"),
                        "lon", b.get("f_lon"), "lat", b.get("f_lat"), "time", b.get("f_createtime"), "path", upload.get("path"),
                        "taskType", r.param("taskType"), "newRequestId", r.boolParam("newRequestId")));
                s.insert("oper", row("ownerId", r.uid(), "objid", id, "objtype", 1, "optori", 1, "opttime", now(),
                        "opttype", 1, "optuserid", r.uid(), "parentobjid", "", "data", gallery.toJSONString()));
                // oldId equals newId because the app's ids are kept.
                orgList.add(row("oldId", id, "newId", id));
                if (!r.param("taskType").isEmpty()) {
                    xfjbList.add(row("id", id, "code", r.param("taskType") + "-" + id));
                }
            }
            for (Map<String, Object> m : db.getOrDefault("media", new ArrayList<>())) {
                String key = objectKey(String.valueOf(m.get("f_serverpath")));
                String id = String.valueOf(m.get("f_id"));
                // Media rows are kept only when their server path names a stored file.
                if (key != null) {
                    s.delete("media", x -> id.equals(x.getString("id")));
                    s.insert("media", row("id", id, "galleryId", String.valueOf(m.get("f_galleryid")), "type", m.get("f_type"),
                            "path", key, "lon", m.get("f_lon"), "lat", m.get("f_lat"), "time", m.get("f_time"), "userId", r.uid()));
                }
            }
            // a configured task's parcels as surveyed (its table in the database) are kept
            JSONObject task = s.one("configTask", "lowerId", r.param("taskType"));
            for (Map<String, Object> parcel : task == null ? new ArrayList<Map<String, Object>>()
                    : db.getOrDefault(task.getString("tableName"), new ArrayList<>())) {
                JSONObject tb = s.one("tb", "id", parcel.get("f_id"));
                for (Map.Entry<String, Object> e : parcel.entrySet()) {
                    // Surveyed values go onto an existing parcel without the f_ prefix; nulls,
                    // f_id and unknown parcels are skipped.
                    if (tb != null && e.getValue() != null && e.getKey().startsWith("f_") && !"f_id".equals(e.getKey())) {
                        tb.put(e.getKey().substring(2), e.getValue());
                    }
                }
            }
            // A configured task's parcels (ids, taskType = its bizId) become submitted (status 4),
            // each keeping the code it got first: the task's id and its 5-digit number in the task.
            for (String id : ids(r.param("ids"))) {
                JSONObject tb = s.one("tb", "id", id);
                if (tb == null) {
                    tb = s.insert("tb", row("id", id, "bizId", r.param("taskType"), "status", 0));
                }
                if (tb.getString("code") == null) {
                    // Numbering counts the task's coded parcels: with two already coded, taskType
                    // "T1" gives "T100003".
                    int coded = s.where("tb", t -> r.param("taskType").equals(t.getString("bizId")) && t.getString("code") != null).size();
                    tb.put("code", String.format("%s%05d", r.param("taskType"), coded + 1));
                }
                tb.put("status", 4);
                tb.put("uploadedBy", r.uid());
                xfjbList.add(row("id", id, "code", tb.getString("code")));
            }
            return row("orgList", orgList, "xfjbList", xfjbList);
        });
        s.route("/gallery/deleteGallery.action", r -> {
            int n = s.delete("gallery", g -> r.param("id").equals(g.getString("id")) && r.uid().equals(g.getString("userId")));
            s.delete("media", m -> r.param("id").equals(m.getString("galleryId")));
            return n;
        });
        s.route("/gallery/deleteMedia.action", r -> {
            return s.delete("media", m -> r.param("id").equals(m.getString("id")));
        });
        s.route("/gallery/getMediaList.action", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : s.where("media", "galleryId", r.param("galleryId"))) {
                JSONObject copy = (JSONObject) m.clone();
                copy.put("downloadUrl", fileUrl(m.getString("path")));
                copy.put("serverpath", m.getString("path"));
                out.add(copy);
            }
            return out;
        });
        s.route("/gallery/getFlyResults.action", r -> s.where("flyResult", "galleryId", r.param("galleryId")));
        s.route("/gallery/copyFlyResults.action", r -> {
            for (JSONObject f : s.where("flyResult", "galleryId", r.param("oldId"))) {
                JSONObject copy = (JSONObject) f.clone();
                copy.remove("id");
                copy.put("galleryId", r.param("newId"));
                s.insert("flyResult", copy);
            }
            return null;
        });
        s.route("/gallery/deleteFlyResults.action", r -> s.delete("flyResult", f -> r.param("galleryId").equals(f.getString("galleryId"))));
        s.route("/gallery/getDroneTime.action", r -> {
            JSONObject times = new JSONObject(true);
            for (String id : ids(r.param("ids"))) {
                long latest = 0;
                for (JSONObject f : s.where("flyResult", "galleryId", id)) {
                    // Keeps the newest result's time per gallery, giving "0" when it has none.
                    latest = Math.max(latest, f.getLongValue("time"));
                }
                times.put(id, String.valueOf(latest));
            }
            return times;
        });
        s.route("/gallery/getSnapSteps.action", r -> s.where("step", "galleryId", r.param("ids")));
        s.route("/gallery/getCurrentSteps.action", r -> {
            JSONObject steps = new JSONObject(true);
            for (String id : ids(r.param("ids"))) {
                steps.put(id, s.where("step", "galleryId", id).size());
            }
            return steps;
        });
        s.route("/gallery/getTaskDbUrl.action", r -> {
            String key = "gallery/" + r.uid() + "-" + s.newId() + ".db";
            s.files.put(key, galleryDb(s.where("gallery", g -> r.uid().equals(g.getString("userId")) && r.param("type").equals(g.getString("type"))), r.uid()));
            return row("url", fileUrl(key));
        });
        // rows holds one page, while total counts all the user's galleries.
        s.route("/jctb/getBasicListForApp.action", r -> new Extra(null).with("rows", page(mine("gallery", r), r))
                .with("total", mine("gallery", r).size()));
        s.route("/jctb/updateAppbasic.action", r -> {
            JSONObject g = need("gallery", "id", r.param("id"), "图集");
            g.put("heading", r.param("heading"));
            g.put("type", r.param("type"));
            g.put("desc", r.param("desc"));
            return g;
        });
    }

    /** A snap type's galleries as the app imports them: SQLite tables basic (the galleries) and media (their photos). */
    private byte[] galleryDb(List<JSONObject> galleries, String uid) {
        SqliteFile db = new SqliteFile();
        int basic = db.table("basic", "f_id NVARCHAR2", "f_name NVARCHAR2", "f_createtime NVARCHAR2", "f_type NVARCHAR2",
                "f_desc NVARCHAR2", "f_shape NVARCHAR2", "f_cloudId NVARCHAR2", "f_vipCloudId NVARCHAR2", "f_webCloudId NVARCHAR2",
                "f_iscollect INTEGER", "f_heading NVARCHAR2", "f_isMyCreate INTEGER", "f_lon DOUBLE", "f_lat DOUBLE",
                "f_gallery_type INTEGER", "f_fromId NVARCHAR2", "oriType NVARCHAR2", "oriId NVARCHAR2", "f_tbbh NVARCHAR2",
                "f_tbmj NVARCHAR2", "f_requestid NVARCHAR2", "f_mj NVARCHAR2");
        int media = db.table("media", "f_id NVARCHAR2", "f_galleryid NVARCHAR2", "f_type INTEGER", "f_time NVARCHAR2",
                "f_lon DOUBLE", "f_lat DOUBLE", "f_azimuth NVARCHAR2", "f_pitch NVARCHAR2", "f_shape NVARCHAR2",
                "f_videorecord NVARCHAR2", "f_serverpath NVARCHAR2", "f_mediatimelength INTEGER", "f_mediasize INTEGER",
                "f_mark INTEGER", "f_typetype INTEGER");
        for (JSONObject g : galleries) {
            // Cloud ids, tbbh, mj and the other extra columns are written empty; f_isMyCreate is 1
            // only for uid's own galleries.
            db.row(basic, g.getString("id"), g.getString("name"), g.getString("time"), g.getString("type"), g.getString("desc"),
                    g.getString("shape"), "", "", "", 0L, g.getString("galleryName"), uid.equals(g.getString("userId")) ? 1L : 0L,
                    g.getDoubleValue("lon"), g.getDoubleValue("lat"), 0L, "", "", "", "", "", "", "");
            for (JSONObject m : s.where("media", "galleryId", g.get("id"))) {
                db.row(media, m.getString("id"), g.getString("id"), m.getLongValue("type"), m.getString("time"), m.getDoubleValue("lon"),
                        m.getDoubleValue("lat"), "", "", "", "", m.getString("path"), 0L, 0L, 0L, 0L);
            }
        }
        return db.bytes();
    }

    // ------------------------------------------------------------------ missions, patrol

    private void missions() {
        s.route("/mission/getMyTasks.action", r -> s.where("wyTask", t -> ids(t.getString("userIds")).contains(r.uid())));
        s.route("/mission/getMissionIds.action", r -> {
            List<String> out = new ArrayList<>();
            // newOnly leaves out missions whose downloadedBy list includes the user.
            for (JSONObject m : s.where("mission", m -> r.param("taskCode").equals(m.getString("taskCode"))
                    && (!r.boolParam("newOnly") || !ids(String.valueOf(m.get("downloadedBy"))).contains(r.uid())))) {
                out.add(m.getString("id"));
            }
            return out;
        });
        s.route("/mission/getMissions.action", r -> {
            Set<String> ids = ids(r.param("ids"));
            return s.where("mission", m -> ids.contains(m.getString("id")));
        });
        s.route("/mission/feedbackDownloaded.action", r -> {
            Set<String> ids = ids(r.param("ids"));
            for (JSONObject m : s.where("mission", m -> ids.contains(m.getString("id")))) {
                // downloadedBy grows as a comma list of user ids.
                m.put("downloadedBy", m.getString("downloadedBy") == null ? r.uid() : m.getString("downloadedBy") + "," + r.uid());
            }
            return null;
        });
        s.route("/mission/findUploaded.action", r -> {
            Set<String> ids = ids(r.param("ids"));
            List<String> out = new ArrayList<>();
            for (JSONObject m : s.where("mission", m -> ids.contains(m.getString("id")) && m.getBooleanValue("uploaded"))) {
                out.add(m.getString("id"));
            }
            return out;
        });
        s.route("/mission/uploadMission.action", r -> store(r, "file", "mission").get("id"));
        s.route("/mission/addVideoRequest.action", r -> {
            JSONObject request = JSON.parseObject(r.param("json"));
            request.put("userId", r.uid());
            request.remove("id");
            return row("id", s.insert("videoRequest", request).get("id"));
        });
    }

    private void patrol() {
        // An empty year lists all tasks; otherwise starttime must begin with the year.
        s.route("/patrol/getPatrolTaskList.action", r -> page(s.where("patrolTask", t -> r.param("year").isEmpty()
                || String.valueOf(t.get("starttime")).startsWith(r.param("year"))), r));
        // Dates are yyyy-MM-dd text, so comparing strings compares days; an empty endTime leaves
        // the end open.
        s.route("/patrol/getSignInList.action", r -> page(s.where("signIn", g -> r.uid().equals(g.getString("userId"))
                && g.getString("date").compareTo(r.param("startTime")) >= 0
                && (r.param("endTime").isEmpty() || g.getString("date").compareTo(r.param("endTime")) <= 0)), r));
        s.route("/patrol/checkZone.action", r -> {
            JSONObject region = regionAt(r.doubleParam("lon"), r.doubleParam("lat"), 5);
            String mine = r.user.getString("regionCode");
            boolean in = false;
            // In zone when the point's region, or one above it, is the user's region.
            for (JSONObject g = region; g != null && !in; g = s.one("region", "code", g.getString("pid"))) {
                in = g.getString("code").equals(mine);
            }
            return row("inZone", in ? 1 : 0);
        });
        s.route("/patrol/signIn.action", r -> {
            String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
            // At most one sign-in row per user per day; a second call that day adds nothing.
            if (s.where("signIn", g -> r.uid().equals(g.getString("userId")) && today.equals(g.getString("date"))).isEmpty()) {
                s.insert("signIn", row("userId", r.uid(), "date", today, "lon", r.doubleParam("lon"), "lat", r.doubleParam("lat"), "time", now()));
            }
            return row("signed", mine("signIn", r).size()); // the days the user has signed in
        });
        s.route("/patrol/submitInspection.action", r ->
                s.insert("inspection", row("userid", r.uid(), "username", r.user.getString("loginName"), "rname", r.user.getString("rname"),
                        "rolename", r.user.getString("roleNames"), "phone", r.user.getString("tel"), "regioncode", r.param("regionCode"),
                        "regionName", r.user.getString("regionName"), "status", 1, "createtime", now())).get("id"));
        s.route("/patrol/uploadTrack.action", r -> store(r, "file", "track").get("id"));
        s.route("/patrol/findGridInspection.action", r -> s.where("inspection", i -> String.valueOf(i.get("regioncode")).startsWith(r.param("regionCode"))));
        s.route("/patrol/findGridManager.action", r -> need("gridManager", "code", r.param("code"), "网格"));
    }

    // ------------------------------------------------------------------ regions, maps

    private void regions() {
        s.open("/region/getRegionByPid.action", r -> {
            Set<String> areas = null;
            // With a bizId and a signed-in user, only regions with a work area for that business
            // (anyone's, in any status) are listed.
            if (!r.param("bizId").isEmpty() && r.user != null) {
                areas = new HashSet<>();
                for (JSONObject a : s.where("workArea", a -> r.param("bizId").equals(a.getString("bizId")))) {
                    areas.add(a.getString("regionCode"));
                }
            }
            List<JSONObject> out = new ArrayList<>();
            // the app asks for the top level (provinces) with pid "-1", the parent code of the seed's roots
            for (JSONObject g : s.where("region", "pid", r.param("pid"))) {
                if (areas == null || areas.contains(g.getString("code"))) {
                    out.add(row("id", g.get("code"), "name", g.get("name"), "level", g.getIntValue("level")));
                }
            }
            return out;
        });
        s.route("/region/getRegionByLocation.action", r -> {
            double lon = r.doubleParam("lon");
            double lat = r.doubleParam("lat");
            // level "village" looks down to level 5, and anything else to level 3.
            JSONObject region = regionAt(lon, lat, "village".equals(r.param("level")) ? 5 : 3);
            if (region == null) {
                throw new Fail("当前位置不在已知行政区内");
            }
            if (!r.param("bizId").isEmpty()) {
                Set<String> mine = new HashSet<>();
                for (JSONObject a : mine("workArea", r)) {
                    if (r.param("bizId").equals(a.getString("bizId")) && !"pending".equals(a.getString("status"))) {
                        mine.add(a.getString("regionCode"));
                    }
                }
                JSONObject g = region;
                // Climbs from the found region until it reaches one of the user's approved work
                // areas for the business.
                while (g != null && !mine.contains(g.getString("code"))) {
                    g = s.one("region", "code", g.getString("pid"));
                }
                if (g == null) {
                    throw new Fail("当前位置不在作业区内");
                }
            }
            return regionEntity(region);
        });
        s.route("/region/getTaskRegions.action", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : s.where("workArea", a -> r.param("taskId").equals(a.getString("bizId")) && r.uid().equals(a.getString("userId")))) {
                JSONObject g = s.one("region", "code", a.getString("regionCode"));
                if (g != null) {
                    out.add(regionEntity(g));
                }
            }
            return out;
        });
        s.route("/region/getTbbh.action", r -> {
            JSONObject region = regionAt(r.doubleParam("lon"), r.doubleParam("lat"), 5);
            String prefix = (region == null ? "000000" : region.getString("code")) + r.param("bm");
            if (!r.param("zddm").isEmpty() && r.param("zddm").startsWith(prefix)) {
                return row("tbbh", r.param("zddm")); // the parcel's code already belongs here
            }
            // The next number counts parcels whose tbbh has this prefix; the new parcel row
            // reserves that number, so the next call gets the one after.
            int n = s.where("tb", t -> String.valueOf(t.get("tbbh")).startsWith(prefix)).size() + 1;
            String tbbh = prefix + String.format("%04d", n);
            s.insert("tb", row("tbbh", tbbh, "bizId", r.param("bizId"), "lon", r.doubleParam("lon"), "lat", r.doubleParam("lat"), "status", 0, "userId", r.uid()));
            return row("tbbh", tbbh);
        });
        s.route("/region/getGdzldjInfo.action", r -> {
            JSONObject village = regionAt(r.doubleParam("lon"), r.doubleParam("lat"), 5);
            if (village == null) {
                throw new Fail("当前位置不在已知行政区内");
            }
            JSONObject county = village;
            // Climbs until it reaches a level of 3 or less.
            while (county != null && county.getIntValue("level") > 3) {
                county = s.one("region", "code", county.getString("pid"));
            }
            JSONObject town = s.one("region", "code", village.getString("pid"));
            // sample numbers run per village, apart for farmland checks (gdhc) and quality grading
            String kind = r.boolParam("gdhc") ? "gdhc" : "gdzldj";
            String ydbh = "";
            if (r.boolParam("getYdbh")) {
                // Numbers count earlier ydbh rows of the same kind and village, so the third gets
                // the village code plus 0003.
                ydbh = village.getString("code") + String.format("%04d", s.where("ydbh", y -> kind.equals(y.getString("kind"))
                        && village.getString("code").equals(y.getString("village"))).size() + 1);
                s.insert("ydbh", row("kind", kind, "village", village.get("code"), "ydbh", ydbh, "userId", r.uid()));
            }
            return row("ydbh", ydbh, "xzqdm", county == null ? "" : county.get("code"), "xzqmc", county == null ? "" : county.get("name"),
                    "zlwz", fullName(village), "szzrq", village.get("name"), "sz", town == null ? "" : town.get("name"));
        });
        s.route("/region/queryByPoint.action", r -> {
            List<JSONObject> hits = s.where("landUse", l -> shape(l.getString("wkt")).intersects(point(r.doubleParam("lon"), r.doubleParam("lat"))));
            // The first land-use parcel holding the point, or "" when there is none.
            return row("wkt", hits.isEmpty() ? "" : hits.get(0).getString("wkt"));
        });
        // Projects within radius metres by the haversine distance.
        s.route("/region/queryXmByPoint.action", r -> s.where("project", p -> distance(r.doubleParam("lon"), r.doubleParam("lat"),
                p.getDoubleValue("lon"), p.getDoubleValue("lat")) <= r.intParam("radius", 0)));
        // With parents true, matches organizations of regions above regionId (their code is its
        // prefix); with false, those at or below it.
        s.open("/region/getOrganizations.action", r -> page(s.where("organization", o -> (r.param("userType").isEmpty()
                || ids(String.valueOf(o.get("userTypes"))).contains(r.param("userType"))) && (r.param("regionId").isEmpty()
                || (r.boolParam("parents") ? r.param("regionId").startsWith(String.valueOf(o.get("regionCode")))
                : String.valueOf(o.get("regionCode")).startsWith(r.param("regionId"))))
                && (r.param("keyword").isEmpty() || String.valueOf(o.get("name")).contains(r.param("keyword")))), r));
        // regionCode "1" matches every region.
        s.open("/organization/getOrgInRegion.action", r -> s.where("organization", o -> String.valueOf(o.get("name")).contains(r.param("orgName"))
                && ("1".equals(r.param("regionCode")) || String.valueOf(o.get("regionCode")).startsWith(r.param("regionCode")))));
    }

    private void maps() {
        s.route("/map/convert.action", r -> {
            double[] gcj = Gcj.fromWgs(r.doubleParam("lon"), r.doubleParam("lat"));
            // Baidu output goes WGS-84 to GCJ-02 to BD-09; any other "to" gives GCJ-02.
            if ("baidu".equals(r.param("to"))) {
                gcj = Gcj.toBd(gcj[0], gcj[1]);
            }
            return row("lon", gcj[0], "lat", gcj[1]);
        });
        s.route("/map/getApplyMapServer.action", r -> served(page(s.where("layer", l -> String.valueOf(l.get("xzqdm")).startsWith(r.param("regionCode"))
                && (r.param("keyword").isEmpty() || String.valueOf(l.get("name")).contains(r.param("keyword")))), r), "downloadUrl"));
        s.route("/map/applyMapServer.action", r -> {
            for (String id : ids(r.param("layerIds"))) {
                need("layer", "id", id, "图层");
                // Each application is granted at once (status 1).
                s.insert("layerApply", row("userId", r.uid(), "layerId", id, "status", 1, "time", now()));
            }
            return null;
        });
        s.route("/map/getMyMapServer.action", r -> {
            Set<String> granted = new HashSet<>();
            for (JSONObject a : mine("layerApply", r)) {
                if (a.getIntValue("status") == 1) {
                    granted.add(a.getString("layerId"));
                }
            }
            return served(s.where("layer", l -> granted.contains(l.getString("id"))), "downloadUrl");
        });
    }

    // ------------------------------------------------------------------ contacts and groups

    private JSONObject person(JSONObject u, String connectId, int status) {
        return row("id", u.get("id"), "name", u.get("rname"), "rName", u.get("rname"), "phone", u.get("tel"), "accid", u.get("accid"),
                "iconUrl", u.get("imgUrl"), "depId", u.get("institution"), "roleIds", u.get("roleIds"), "friendConnectId", connectId,
                "friendApplyStatus", status);
    }

    private List<String> friendIds(String uid) {
        List<String> out = new ArrayList<>();
        // Status 1 rows are accepted friendships, read from either side.
        for (JSONObject f : s.where("friend", f -> f.getIntValue("status") == 1)) {
            if (uid.equals(f.getString("fromId"))) {
                out.add(f.getString("toId"));
            } else if (uid.equals(f.getString("toId"))) {
                out.add(f.getString("fromId"));
            }
        }
        return out;
    }

    private JSONObject groupOf(String workId, Req r) {
        JSONObject g = need("workGroup", "workId", workId, "工作组");
        JSONObject copy = (JSONObject) g.clone();
        List<JSONObject> persons = new ArrayList<>();
        int myRole = -1;
        for (JSONObject m : s.where("member", "workId", workId)) {
            JSONObject u = s.one("user", "id", m.getString("userId"));
            if (u != null) {
                JSONObject p = person(u, null, 1);
                p.put("workGroupRole", m.getIntValue("role"));
                // Roles are 0 member, 1 admin and 2 owner, the creator's role in newGroup.
                p.put("isAdmin", m.getIntValue("role") >= 1);
                persons.add(p);
            }
            if (r.uid().equals(m.getString("userId"))) {
                myRole = m.getIntValue("role");
            }
        }
        copy.put("personals", persons);
        copy.put("myRole", myRole);
        return copy;
    }

    private JSONObject requireRole(String workId, Req r, int role) {
        JSONObject me = null;
        for (JSONObject m : s.where("member", "workId", workId)) {
            if (r.uid().equals(m.getString("userId"))) {
                me = m;
            }
        }
        // Refuses non-members and members below the role asked: 1 for admin tasks, 2 for the
        // owner's.
        if (me == null || me.getIntValue("role") < role) {
            throw new Fail("没有操作该工作组的权限");
        }
        return me;
    }

    private JSONObject newGroup(String name, Req r) {
        JSONObject g = s.insert("workGroup", row("workId", s.newId(), "accid", "team" + s.newId(), "name", name, "owner", r.uid(),
                "ownerName", r.user.get("rname"), "createTime", System.currentTimeMillis(), "type", 0));
        s.insert("member", row("workId", g.get("workId"), "userId", r.uid(), "role", 2));
        return g;
    }

    private void groups() {
        s.route("/friend/getDepPersonList.action", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject u : s.where("user", u -> u.getString("orgId") != null && u.getString("orgId").equals(r.user.getString("orgId"))
                    && !u.getString("id").equals(r.uid()))) {
                out.add(person(u, null, 1));
            }
            return out;
        });
        s.route("/friend/getFriendList.action", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (String id : friendIds(r.uid())) {
                JSONObject u = s.one("user", "id", id);
                if (u != null) {
                    JSONObject p = person(u, null, 1);
                    p.put("isMyFriend", true);
                    out.add(p);
                }
            }
            return out;
        });
        s.route("/friend/getApplyList.action", r -> {
            List<JSONObject> out = new ArrayList<>();
            // Ignored applications (status 3) are hidden; pending, accepted and refused ones are
            // listed.
            for (JSONObject f : s.where("friend", f -> r.uid().equals(f.getString("toId")) && f.getIntValue("status") != 3)) {
                JSONObject u = s.one("user", "id", f.getString("fromId"));
                if (u != null) {
                    JSONObject p = person(u, f.getString("id"), f.getIntValue("status"));
                    p.put("applyReason", f.get("reason"));
                    out.add(p);
                }
            }
            return out;
        });
        s.route("/friend/addFriend.action", r -> {
            need("user", "id", r.param("userId"), "用户");
            if (r.param("userId").equals(r.uid()) || friendIds(r.uid()).contains(r.param("userId"))) {
                throw new Fail("已经是好友");
            }
            JSONObject f = s.insert("friend", row("fromId", r.uid(), "toId", r.param("userId"), "reason", r.param("reason"), "status", 0));
            notify(r.param("userId"), "system", "好友申请", r.user.getString("rname") + "申请添加您为好友", f.getString("id"));
            return f.get("id");
        });
        s.route("/friend/deleteFriend.action", r -> s.delete("friend", f -> f.getIntValue("status") == 1
                && (r.uid().equals(f.getString("fromId")) && r.param("userId").equals(f.getString("toId"))
                || r.uid().equals(f.getString("toId")) && r.param("userId").equals(f.getString("fromId")))));
        s.route("/friend/answerApply.action", r -> {
            JSONObject f = need("friend", "id", r.param("connectId"), "好友申请");
            if (!r.uid().equals(f.getString("toId"))) {
                throw new Fail("不是发给您的申请");
            }
            f.put("status", r.boolParam("agree") ? 1 : 2);
            f.put("refuseReason", r.param("reason"));
            return null;
        });
        s.route("/friend/ignoreApply.action", r -> {
            need("friend", "id", r.param("connectId"), "好友申请").put("status", 3);
            return null;
        });
        s.route("/friend/getInviteUrl.action", r -> row("url", s.url() + "/invite.html?from=" + r.uid() + "&to=" + r.param("userId")));
        s.route("/friend/searchByQRCode.action", r -> {
            // a scanned code ("...:id") or what the user typed: an id, login name, real name or phone
            String code = r.param("qrcode");
            String key = code.contains(":") ? code.substring(code.lastIndexOf(':') + 1) : code;
            List<JSONObject> found = s.where("user", u -> key.equals(u.getString("id")) || key.equals(u.getString("loginName"))
                    || key.equals(u.getString("rname")) || key.equals(u.getString("tel")));
            if (found.isEmpty()) {
                return null; // nobody: the app shows its no-result row
            }
            JSONObject u = found.get(0);
            JSONObject p = person(u, null, 1);
            p.put("isMyFriend", friendIds(r.uid()).contains(u.getString("id")));
            return p;
        });
        s.route("/workGroup/getFacePeople.action", r -> {
            JSONObject me = s.insert("faceRoom", row("userId", r.uid(), "code", r.param("code"), "lon", r.doubleParam("lon"), "lat", r.doubleParam("lat"), "time", now()));
            List<JSONObject> out = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            for (JSONObject f : s.where("faceRoom", f -> r.param("code").equals(f.getString("code"))
                    && distance(me.getDoubleValue("lon"), me.getDoubleValue("lat"), f.getDoubleValue("lon"), f.getDoubleValue("lat")) < 1000)) {
                JSONObject u = s.one("user", "id", f.getString("userId"));
                if (u != null && seen.add(u.getString("id"))) {
                    out.add(person(u, null, 1));
                }
            }
            return out;
        });
        s.route("/workGroup/joinByCode.action", r -> {
            JSONObject g = s.one("workGroup", "faceCode", r.param("code"));
            if (g == null) {
                // The first caller with a code creates its group and becomes owner; later callers
                // join as members.
                g = newGroup(r.user.getString("rname") + "的面对面群", r);
                g.put("faceCode", r.param("code"));
            } else {
                String workId = g.getString("workId");
                if (s.where("member", m -> workId.equals(m.getString("workId")) && r.uid().equals(m.getString("userId"))).isEmpty()) {
                    s.insert("member", row("workId", workId, "userId", r.uid(), "role", 0));
                }
            }
            return groupOf(g.getString("workId"), r);
        });
        s.route("/workGroup/joinByQRCode.action", r -> {
            String code = r.param("qrcode");
            String workId = code.contains(":") ? code.substring(code.lastIndexOf(':') + 1) : code;
            need("workGroup", "workId", workId, "工作组");
            if (s.where("member", m -> workId.equals(m.getString("workId")) && r.uid().equals(m.getString("userId"))).isEmpty()) {
                s.insert("member", row("workId", workId, "userId", r.uid(), "role", 0));
            }
            return null;
        });
        s.route("/workGroup/getQRCodeOfWorkGroup.action", r -> qrCode("workGroup:" + need("workGroup", "workId", r.param("workGroupId"), "工作组").get("workId")));
        s.route("/workGroup/getCreatedCount.action", r -> row("count", s.where("workGroup", "owner", r.uid()).size()));
        s.route("/workGroup/createWorkGroup.action", r -> {
            JSONObject g = newGroup(r.param("name"), r);
            for (String id : ids(r.param("memberIds"))) {
                if (!id.equals(r.uid()) && s.one("user", "id", id) != null) {
                    s.insert("member", row("workId", g.get("workId"), "userId", id, "role", 0));
                }
            }
            return groupOf(g.getString("workId"), r);
        });
        s.route("/workGroup/getWorkGroup.action", r -> groupOf(r.param("workId"), r));
        s.route("/workGroup/getWorkGroupList.action", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : mine("member", r)) {
                out.add(groupOf(m.getString("workId"), r));
            }
            return page(out, r);
        });
        s.route("/workGroup/updateWorkGroup.action", r -> {
            requireRole(r.param("workId"), r, 1);
            need("workGroup", "workId", r.param("workId"), "工作组").put("name", r.param("name"));
            return null;
        });
        s.route("/workGroup/deleteWorkGroup.action", r -> {
            requireRole(r.param("workId"), r, 2);
            s.delete("member", m -> r.param("workId").equals(m.getString("workId")));
            s.delete("notice", n -> r.param("workId").equals(n.getString("workId")));
            return s.delete("workGroup", g -> r.param("workId").equals(g.getString("workId")));
        });
        s.route("/workGroup/addMembers.action", r -> {
            requireRole(r.param("workId"), r, 0);
            for (String id : ids(r.param("userIds"))) {
                need("user", "id", id, "用户");
                if (s.where("member", m -> r.param("workId").equals(m.getString("workId")) && id.equals(m.getString("userId"))).isEmpty()) {
                    s.insert("member", row("workId", r.param("workId"), "userId", id, "role", 0));
                }
            }
            return null;
        });
        s.route("/workGroup/removeMembers.action", r -> {
            Set<String> ids = ids(r.param("userIds"));
            // Leaving alone needs no role; removing others needs admin, and owners (role 2) are
            // never removed.
            if (!(ids.size() == 1 && ids.contains(r.uid()))) {
                requireRole(r.param("workId"), r, 1);
            }
            return s.delete("member", m -> r.param("workId").equals(m.getString("workId")) && ids.contains(m.getString("userId"))
                    && m.getIntValue("role") < 2);
        });
        s.route("/workGroup/setAdmin.action", r -> {
            requireRole(r.param("workId"), r, 2);
            List<JSONObject> ms = s.where("member", m -> r.param("workId").equals(m.getString("workId")) && r.param("userId").equals(m.getString("userId")));
            if (ms.isEmpty()) {
                throw new Fail("该用户不在工作组中");
            }
            ms.get(0).put("role", r.boolParam("admin") ? 1 : 0);
            return null;
        });
        s.route("/notice/getNoticeList.action", r -> page(s.where("notice", "workId", r.param("workId")), r));
        s.route("/notice/getNotice.action", r -> need("notice", "id", r.param("id"), "公告"));
        s.route("/notice/saveNotice.action", r -> {
            requireRole(r.param("workId"), r, 1);
            JSONObject json = JSON.parseObject(r.param("json"));
            JSONObject notice = s.insert("notice", row("workId", r.param("workId"), "title", json.get("title"), "content", json.get("content"),
                    "isTop", json.getBooleanValue("isTop"), "author", r.user.get("rname"), "userId", r.uid(),
                    "createTime", System.currentTimeMillis()));
            for (JSONObject m : s.where("member", "workId", r.param("workId"))) {
                if (!r.uid().equals(m.getString("userId"))) {
                    notify(m.getString("userId"), "workGroup", "群公告", String.valueOf(json.get("title")), notice.getString("id"));
                }
            }
            return notice;
        });
        s.route("/notice/deleteNotice.action", r -> {
            JSONObject notice = need("notice", "id", r.param("id"), "公告");
            requireRole(notice.getString("workId"), r, 1);
            return s.delete("notice", n -> r.param("id").equals(n.getString("id")));
        });
    }

    // ------------------------------------------------------------------ interest points

    private void interestPoints() {
        s.route("/interestPoint/getMyInterestGroups.action", r -> {
            List<JSONObject> groups = new ArrayList<>();
            for (JSONObject g : mine("interestGroup", r)) {
                JSONObject copy = (JSONObject) g.clone();
                copy.put("interestPoints", s.where("interestPoint", "groupId", g.get("id")));
                groups.add(copy);
            }
            JSONObject loose = row("id", "default", "groupName", "", "isDefault", 1, "interestPoints",
                    s.where("interestPoint", p -> r.uid().equals(p.getString("userId")) && "default".equals(p.getString("groupId"))));
            // The ungrouped points come first as group "default", and then the paging applies.
            groups.add(0, loose);
            return new Extra(null).with("rows", page(groups, r)).with("total", groups.size());
        });
        s.route("/interestPoint/createInterestGroup.action", r -> {
            if (!s.where("interestGroup", g -> r.uid().equals(g.getString("userId")) && r.param("groupName").equals(g.getString("groupName"))).isEmpty()) {
                throw new Fail("分组名称已存在");
            }
            return s.insert("interestGroup", row("userId", r.uid(), "groupName", r.param("groupName"), "createTime", now(), "isDefault", 0));
        });
        s.route("/interestPoint/renameInterestGroup.action", r -> {
            JSONObject g = need("interestGroup", "id", r.param("groupId"), "分组");
            g.put("groupName", r.param("groupName"));
            return g;
        });
        s.route("/interestPoint/deleteInterestGroup.action", r -> {
            s.delete("interestPoint", p -> r.param("groupId").equals(p.getString("groupId")));
            return s.delete("interestGroup", g -> r.param("groupId").equals(g.getString("id")) && r.uid().equals(g.getString("userId")));
        });
        // An empty groupId files the point under "default".
        s.route("/interestPoint/createInterestPoint.action", r -> s.insert("interestPoint", row("userId", r.uid(), "name", r.param("name"),
                "groupId", r.param("groupId").isEmpty() ? "default" : r.param("groupId"), "lat", r.doubleParam("lat"), "lon", r.doubleParam("lon"),
                "drawIndex", r.intParam("drawIndex", 0), "createTime", now())));
        s.route("/interestPoint/updateInterestPoint.action", r -> {
            JSONObject p = need("interestPoint", "id", r.param("id"), "收藏点");
            for (String field : Arrays.asList("name", "groupId", "drawIndex")) {
                if (r.params.containsKey(field)) {
                    p.put(field, r.param(field));
                }
            }
            return p;
        });
        s.route("/interestPoint/deleteInterestPoint.action", r -> {
            Set<String> ids = ids(r.param("ids"));
            return s.delete("interestPoint", p -> ids.contains(p.getString("id")) && r.uid().equals(p.getString("userId")));
        });
    }

    // ------------------------------------------------------------------ everything else

    private void misc() {
        s.route("/statistics/getStatisticsList.action", r -> s.where("statistics", t -> t.getIntValue("type") == r.intParam("type", 0)
                && r.param("year").equals(t.getString("year")) && String.valueOf(t.get("areaCode")).startsWith(r.param("areaCode"))));
        s.route("/statistics/getStatisticsYear.action", r -> {
            JSONObject years = new JSONObject(true);
            // Types 1 to 4, each with its years sorted.
            for (int type = 1; type <= 4; type++) {
                final int t = type;
                Set<String> ys = new java.util.TreeSet<>();
                for (JSONObject st : s.where("statistics", x -> x.getIntValue("type") == t
                        && String.valueOf(x.get("areaCode")).startsWith(r.param("areaCode")))) {
                    ys.add(st.getString("year"));
                }
                years.put(String.valueOf(type), new ArrayList<>(ys));
            }
            return years;
        });
        s.route("/repository/getRepositorys.action", r -> page(s.table("repository"), r));
        s.route("/camera/auth.action", r -> row("token", s.insert("cameraToken", row("userId", r.uid(), "time", now())).get("id")));
        s.route("/camera/getOnlineCount.action", r -> {
            need("cameraToken", "id", r.param("token"), "摄像头平台令牌");
            return row("count", s.where("camera", c -> c.getBooleanValue("online")).size());
        });
        s.route("/feedback/addFeedback", r -> {
            JSONObject f = s.insert("feedback", row("userId", r.uid(), "content", r.param("content"), "level", r.param("level"),
                    "phone", r.param("phone"), "time", now()));
            for (String field : r.files.keySet()) {
                store(r, field, "feedback");
            }
            return f.get("id");
        });
        s.route("/feedback/getByCondition", r -> {
            // The app reads a record's userId as a number; this server's user ids are text, so the list leaves it out.
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject f : mine("feedback", r)) {
                JSONObject copy = (JSONObject) f.clone();
                copy.remove("userId");
                list.add(copy);
            }
            return list;
        });
        s.route("/feedbackCloudQuery/addCloudQueryErrorDesc.action", r -> {
            JSONObject e = s.insert("cloudError", row("userId", r.uid(), "cloudIds", r.param("cloudIds"), "errortype", r.param("errortype"),
                    "content", r.param("content"), "phone", r.param("phone"), "createTime", now()));
            for (String field : r.files.keySet()) {
                store(r, field, "cloudError");
            }
            return e.get("id");
        });
    }
}
