/*
 * Runs small scripts end to end and tests the result writers, path matching, method lookup,
 * filters and wrapper classes around them. Script tests write main.rsb into a per-test temporary
 * folder, load it with FileScriptLoader and run it against a ScriptContext whose output is a
 * ByteArrayOutputStream. They then check the output text, the context's items and the items the
 * push callback collected in pushed. loadFile is always called before run, and an ApiException
 * from either surfaces through failure. The other tests build their objects directly and stub
 * collaborators with anonymous classes or reflection proxies that record each call.
 */
package LanneLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComponentsTest {
    @TempDir
    Path dir;

    /**
     * Gets a copy of each item pushed through run(main)'s context, made at push time, so
     * attributes a push sets only while writing still show here afterwards.
     */
    private final List<ScriptItem> pushed = new ArrayList<>();

    /** Writes main.rsb and runs it; the context's output is a ByteArrayOutputStream. */
    private ScriptContext run(String main) throws Exception {
        return run(main, new ScriptContext((ctx, item) -> pushed.add(ScriptItem.copy(item, true)), new ByteArrayOutputStream()));
    }

    /**
     * Overwrites main.rsb on every call, so several runs in one test reuse the same folder and
     * file; ctx is returned so tests can read its output and items.
     */
    private ScriptContext run(String main, ScriptContext ctx) throws Exception {
        Files.writeString(dir.resolve("main.rsb"), main);
        FileScriptLoader loader = new FileScriptLoader(dir.resolve("main.rsb").toString(), dir.toString());
        loader.loadFile();
        loader.run(ctx);
        return ctx;
    }

    private static String out(ScriptContext ctx) {
        return ctx.getOutput().toString();
    }

    /**
     * Runs main expecting an ApiException and returns its message, whichever stage raises it.
     */
    private String failure(String main) {
        return assertThrows(ApiException.class, () -> run(main)).getMessage();
    }

    @Test
    void templateTagsRenderSetUnsetAndPush() throws Exception {
        Files.writeString(dir.resolve("child.rsb"), "Hi [_input.name]!");
        // render hands the user item to child.rsb as _input and, through to, stores the rendered
        // text in res.text instead of writing it; after unset, [res.text] prints nothing.
        ScriptContext ctx = run("<arc:setm item=\"user\">name = Ann</arc:setm>"
                + "<arc:render template=\"child.rsb\" in=\"user\" to=\"res.text\"/>[res.text]|"
                + "<arc:unset attr=\"res.text\"/>[res.text]|<arc:push title=\"T\">B</arc:push>");
        assertEquals("Hi Ann!||B", out(ctx));
        // The push body B is written to the output and also becomes the pushed item's
        // rss:description, with title as rss:title.
        assertEquals(1, pushed.size());
        assertEquals("T", pushed.get(0).getAttribute("rss:title"));
        assertEquals("B", pushed.get(0).getAttribute("rss:description"));
    }

    @Test
    void renderReadsFileDataOrZipAndWritesToOutputOrFile() throws Exception {
        Files.writeString(dir.resolve("child.rsb"), "Hi [_input.name]!");
        String user = "<arc:setm item=\"user\">name = Ann</arc:setm>";
        assertEquals("Hi Ann!", out(run(user + "<arc:render template=\"child.rsb\" in=\"user\"/>")));
        // templatefile with saveas sends the rendered text to out.txt and leaves the output empty.
        assertEquals("", out(run(user + "<arc:render templatefile=\"child.rsb\" in=\"user\" saveas=\"out.txt\"/>")));
        assertEquals("Hi Ann!", Files.readString(dir.resolve("out.txt")));
        // templatedata takes the template text itself rather than a file name.
        assertEquals("X", out(run("<arc:render templatedata=\"X\"/>")));

        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(dir.resolve("t.zip")))) {
            zip.putNextEntry(new ZipEntry("a.txt"));
            zip.write("[_input.name]".getBytes(StandardCharsets.UTF_8));
        }
        ScriptContext ctx = run(user + "<arc:render template=\"template://t.zip\" in=\"user\"/>");
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(((ByteArrayOutputStream) ctx.getOutput()).toByteArray()));
        assertEquals("a.txt", zip.getNextEntry().getName());
        assertEquals("Ann", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    void renderTakesTheFolderRunlocalPicksEachTime() throws Exception {
        Files.createDirectory(dir.resolve("sub"));
        Files.writeString(dir.resolve("b.rsb"), "top");
        Files.writeString(dir.resolve("sub/b.rsb"), "sub");
        Files.writeString(dir.resolve("sub/a.rsb"), "<arc:render template=\"b.rsb\"/>");
        String local = "<arc:render template=\"sub/a.rsb\"/>", own = "<arc:render template=\"sub/a.rsb\" runlocal=\"false\"/>";
        // sub/a.rsb renders b.rsb: by default the name resolves to the top folder's b.rsb, and
        // with runlocal false to sub's own. The final top shows the choice is made afresh on every
        // render.
        assertEquals("topsubtop", out(run(local + own + local)));
    }

    @Test
    void renderErrorsGoToCatchAndFinally() throws Exception {
        Files.writeString(dir.resolve("err.rsb"), "partial<arc:unset item=\"_input\"/>");
        String handlers = "<arc:catch>E</arc:catch><arc:finally>F</arc:finally></arc:render>";
        // err.rsb writes partial and then fails on unsetting _input; catch and finally both run,
        // and output written before the error is kept.
        assertEquals("partialEF", out(run("<arc:render template=\"err.rsb\">" + handlers)));
        // onerror clear discards the partial output, so only the handlers' E and F remain.
        assertEquals("EF", out(run("<arc:render template=\"err.rsb\" onerror=\"clear\">" + handlers)));

        ScriptContext ctx = new ScriptContext(null, new ByteArrayOutputStream());
        // Without a catch, the error still propagates after finally has run, and the partial
        // output stays in the context.
        ApiException e = assertThrows(ApiException.class,
                () -> run("<arc:render template=\"err.rsb\"><arc:finally>F</arc:finally></arc:render>", ctx));
        assertTrue(e.getMessage().startsWith("You cannot delete an item whose name start with _ :_input"));
        assertEquals("partialF", out(ctx));

        // A missing template fails outright, even though catch and finally are given.
        assertEquals("The file 'nope.rsb' does not exist.", failure("<arc:render template=\"nope.rsb\">" + handlers));
        Files.writeString(dir.resolve("self.rsb"), "<arc:render template=\"self.rsb\"/>");
        // A template that renders itself is refused as a circular reference instead of recursing.
        assertTrue(failure("<arc:render template=\"self.rsb\"/>")
                .startsWith("Unable to render template because scripts circular references."));
    }

    @Test
    void tagsRefuseBadAttributesWhenLoaded() {
        // Unknown attributes, a missing required template and a repeated finally each give their
        // own message, worded differently per tag, so each prefix is checked as written.
        assertTrue(failure("<arc:render template=\"a\" foo=\"1\"/>").startsWith("Unknown keyword parameter foo."));
        assertTrue(failure("<arc:render/>").startsWith("The parameter template must be specified."));
        assertTrue(failure("<arc:render template=\"a\"><arc:finally/><arc:finally/></arc:render>")
                .startsWith("arc:finally can not be repeated within a arc:script section."));
        assertTrue(failure("<arc:setm foo=\"1\"/>").startsWith("Unknown attribute \"foo\"."));
        assertTrue(failure("<arc:unset bogus=\"1\"/>").startsWith("Unknown attribute \"bogus\"."));
        assertTrue(failure("<arc:push color=\"1\"/>").startsWith("Unknown attribute color."));
    }

    @Test
    void setmSetsAttributesFromItsBody() throws Exception {
        // Each body line is name = value: double quotes are stripped, triple single quotes allow a
        // multi-line value, and only the first = splits, so d gets b=c.
        ScriptContext ctx = run("<arc:setm item=\"res\">a = 1\nb = \"two\"\nc = '''x\ny'''\nd = b=c</arc:setm>"
                + "<arc:setm>e = [res.a]</arc:setm>");
        ScriptItem res = ctx.findItem("res");
        assertEquals("1", res.getAttribute("a"));
        assertEquals("two", res.getAttribute("b"));
        assertEquals("x\ny", res.getAttribute("c"));
        assertEquals("b=c", res.getAttribute("d"));
        // Without item, setm writes to the default item, and [res.a] is expanded before the value
        // is stored.
        assertEquals("1", ctx.getDefaultItem().getAttribute("e"));
        // Leading indentation and a trailing whitespace-only line in the body are accepted.
        assertEquals("2", run("<arc:setm item=\"res\">\n    a = 1\n    b = 2\n  </arc:setm>").findItem("res").getAttribute("b"));

        // A line without = is rejected and quoted in the message, while a bad ns fails when the
        // code runs and quotes the code.
        assertTrue(failure("<arc:setm item=\"r\">a = 1\noops</arc:setm>").startsWith("Invalid set code: \"oops\"."));
        assertTrue(failure("<arc:setm item=\"r\" ns=\"bad\">a = 1</arc:setm>")
                .startsWith("Failed to execute set code: \"a = 1\". Error: Invalid namespace declaration: bad"));
    }

    @Test
    void pushSetsTitleAndDescriptionOnlyWhileWriting() throws Exception {
        // desc becomes the pushed item's rss:description, and encoding cdata leaves
        // _cdata_description true on the default item.
        ScriptContext ctx = run("<arc:push title=\"T\" desc=\"D\" encoding=\"cdata\"/>");
        assertEquals("D", pushed.get(0).getAttribute("rss:description"));
        ScriptItem item = ctx.getDefaultItem();
        // title and description are gone from the default item once the push is done, so only the
        // copy made at push time still holds them.
        assertNull(item.getAttribute("rss:title"));
        assertNull(item.getAttribute("rss:description"));
        assertEquals("true", item.getAttribute("_cdata_description"));

        // Pushing a named item that does not exist fails.
        assertTrue(failure("<arc:push item=\"nosuch\"/>").startsWith("No such item nosuch"));

        // This context's callback stores the item as given, without copying, and copyItems is set;
        // the stored item still holds a = 1.
        ScriptContext copying = new ScriptContext((c, i) -> pushed.add(i), new ByteArrayOutputStream());
        copying.options.copyItems = true;
        run("<arc:setm item=\"res\">a = 1</arc:setm><arc:push item=\"res\" title=\"T\"/>", copying);
        assertEquals("1", pushed.get(1).getAttribute("a"));
        assertNull(copying.findItem("res").getAttribute("a"));
    }

    @Test
    void unsetRemovesAnAttributeOrAnItem() throws Exception {
        String res = "<arc:setm item=\"res\">a = 1\nb = 2</arc:setm>";
        // attr names item.attribute in one string; the ns declaration is stored on res as xmlns:p,
        // while only a is removed.
        ScriptContext ctx = run(res + "<arc:unset attr=\"res.a\" ns=\"p=urn:x\"/>");
        assertNull(ctx.findItem("res").getAttribute("a"));
        assertEquals("2", ctx.findItem("res").getAttribute("b"));
        assertEquals("urn:x", ctx.findItem("res").getAttribute("xmlns:p"));
        // With item given, attr is a bare attribute name of that item.
        ctx = run(res + "<arc:unset item=\"res\" attr=\"b\"/>");
        assertEquals("1", ctx.findItem("res").getAttribute("a"));
        assertNull(ctx.findItem("res").getAttribute("b"));
        // unset with only item removes the whole item, and a missing item is ignored without
        // error.
        assertNull(run(res + "<arc:unset item=\"res\"/><arc:unset item=\"nosuch\"/>").findItem("res"));
        // An ns declaration on a missing item does not create it.
        assertNull(run("<arc:unset item=\"nosuch\" ns=\"p=urn:x\"/>").findItem("nosuch"));
    }

    @Test
    void dataSourceForwardsTheScriptsItems() throws Exception {
        Files.writeString(dir.resolve("rows.rsb"), "<arc:push title=\"one\" desc=\"d1\"/><arc:push title=\"two\"/>");
        ScriptContext ctx = new ScriptContext((c, i) -> pushed.add(ScriptItem.copy(i, true)), new ByteArrayOutputStream());
        // DataSource reads rows.rsb when constructed and, on execute, passes each pushed item to
        // the context's callback in push order.
        new DataSource(ctx, dir.resolve("rows.rsb").toString()).execute(ctx, true);
        assertEquals(2, pushed.size());
        assertEquals("one", pushed.get(0).getAttribute("rss:title"));
        assertEquals("two", pushed.get(1).getAttribute("rss:title"));
        // The second push had no desc, so its item has no rss:description.
        assertNull(pushed.get(1).getAttribute("rss:description"));
        // A missing script fails at construction, before execute.
        assertThrows(ApiException.class, () -> new DataSource(ctx, dir.resolve("none.rsb").toString()));
    }

    @Test
    void xmlResultHandlerWritesNodesColumnsAndPaths() throws Exception {
        // close on a handler that was never opened must not throw.
        new XmlResultHandler().close();
        List<String> calls = new ArrayList<>();
        ExecutionContext ctx = new ExecutionContext();
        XmlResultHandler handler = new XmlResultHandler(ctx);
        XmlWriter writer = new XmlWriter(ctx) {
            public void writeNode(ResultNode node) { calls.add("node " + node.get("name")); }
            public void writeColumns(Vector columns) { calls.add("columns " + columns); }
            public void writePaths(Map paths) { calls.add("paths " + paths); }
        };
        // The writer stub records calls instead of writing XML, so the test sees what the handler
        // asks for and in which order.
        handler.xmlWriter = writer;
        handler.requiredColumns.add("id");
        handler.paths.put("id", "/x");
        handler.extraPaths.put("id", "/a/id");
        handler.open(ctx);
        // A plain string is not a ResultNode and causes no writer call; only the node does.
        handler.writeValue("x");
        ResultNode node = new ResultNode();
        node.set("name", "a");
        handler.writeValue(node);
        handler.finish();
        // finish writes the required columns, then the paths, and the paths passed are extraPaths,
        // not paths.
        assertEquals(Arrays.asList("node a", "columns [id]", "paths {id=/a/id}"), calls);
    }

    @Test
    void htmlTableRendererListsEscapedFieldsInNameOrder() throws Exception {
        DataRecord record = new DataRecord();
        record.set("b", "2");
        record.set("a", "1");
        HtmlTableRenderer renderer = new HtmlTableRenderer();
        // Fields come out sorted by name, a before b, though b was set first; header and footer
        // wrap the table in html and body.
        assertEquals("<html><body><table><tr><td>a</td><td>1</td></tr><tr><td>b</td><td>2</td></tr></table></body></html>",
                renderer.getHeader(record, null) + renderer.renderTable(record) + renderer.getFooter());
        DataRecord markup = new DataRecord();
        markup.set("<b>", "x & \"y\"");
        // Names and values are escaped for <, >, & and the double quote.
        assertEquals("<table><tr><td>&lt;b&gt;</td><td>x &amp; &quot;y&quot;</td></tr></table>", renderer.renderTable(markup));
    }

    @Test
    void streamResponseWriterWritesChunksAndKeepsFailedText() throws Exception {
        String[] next = {"<r/>"};
        ResponseData data = new ResponseData();
        List<Object> all = new ArrayList<>();
        StreamResponseWriter writer = new StreamResponseWriter(new ResponseFormatter() {
            public String format(FormatContext context) { return next[0]; }
            public String formatAll(FormatContext context, Object options) { all.add(context.getData()); return "!"; }
        });
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writer.writeChunk(new ResponseContext(bytes, data), data);
        next[0] = null;
        writer.writeChunk(new ResponseContext(bytes, data), data);
        // Each chunk writes what the formatter returns; a null result writes nothing, so two
        // chunks give just <r/>.
        assertEquals("<r/>", bytes.toString(StandardCharsets.UTF_8));
        // writeAll hands the response data to formatAll, with no output stream in the context.
        writer.writeAll(new ResponseContext(null, data));
        assertEquals(Arrays.asList(data), all);

        next[0] = "a";
        OutputStream broken = new OutputStream() {
            public void write(int b) throws IOException { throw new IOException("boom"); }
        };
        // A write failure becomes an ApiException with code rsb:repsonse and the stream's message
        // appended.
        ApiException e = assertThrows(ApiException.class, () -> writer.writeChunk(new ResponseContext(broken, data), data));
        assertEquals("rsb:repsonse", e.getCode());
        assertEquals("Unable to write to the response.The write failed because of the following error.boom", e.getMessage());
        next[0] = "b";
        bytes.reset();
        writer.writeChunk(new ResponseContext(bytes, data), data);
        // The text a from the failed write is kept and written ahead of the next chunk, giving ab.
        assertEquals("ab", bytes.toString(StandardCharsets.UTF_8));
    }

    @Test
    void pathPatternParsesAndMatchesElements() {
        PathPattern p = new PathPattern();
        // parse returns 0 when it accepts a pattern and 1 when it rejects one.
        assertEquals(0, p.parse("a:b[@id='x']"));
        assertEquals("a:b", p.getPrefix());
        assertTrue(p.hasBothSegments());
        XmlElement r = new XmlElement(null, "r", Map.of());
        XmlElement a = new XmlElement(r, "a", Map.of());
        // isInside accepts b under a, whose path r:a:b ends with a:b, and also a lone element
        // named a:b, so it works on the colon-joined path; matches also needs id to equal x.
        assertTrue(p.isInside(new XmlElement(a, "b", Map.of("id", "x"))));
        assertTrue(p.matches(new XmlElement(a, "b", Map.of("id", "x"))));
        assertFalse(p.matches(new XmlElement(a, "b", Map.of("id", "y"))));
        assertTrue(p.isInside(new XmlElement(null, "a:b", Map.of())));

        assertEquals(0, p.parse("a:b[3]"));
        // A number in brackets sets the depth; [0] is rejected and leaves depth -1.
        assertEquals(3, p.getDepth());
        assertEquals(1, p.parse("a:b[0]"));
        assertEquals(-1, p.getDepth());
        // An unmatched ] or text after the bracket is rejected, and a rejected parse leaves no
        // prefix.
        assertEquals(1, p.parse("a:b]"));
        assertEquals(1, p.parse("a:b[1]x"));
        assertFalse(p.hasPrefix());
        // Attribute values may be double-quoted as well as single-quoted.
        assertEquals(0, p.parse("@id=\"x\""));
        p.parse("b");
        // After parsing b, the element ab is not inside, so the pattern must match a whole path
        // part rather than any suffix.
        assertFalse(p.isInside(new XmlElement(r, "ab", Map.of())));
    }

    /**
     * Target for MethodLookup: load takes an ExecutionContext followed by two strings.
     */
    public static class Loader {
        public void load(ExecutionContext ctx, String a, String b) {
        }
    }

    @Test
    void methodLookupFindsByNameAndCountPastTheContext() {
        MethodLookup lookup = new MethodLookup();
        // With no targetClass set, nothing is found.
        assertNull(lookup.findMethod("load", new String[2]));
        lookup.targetClass = Loader.class;
        // Two arguments find the three-parameter load because the context parameter is not
        // counted; three arguments find nothing.
        Method m = lookup.findMethod("load", new String[2]);
        assertEquals(3, m.getParameterCount());
        assertNull(lookup.findMethod("load", new String[3]));
    }

    @Test
    void errorDetectingFilterNotesFatalAlertsAndRecords() throws Exception {
        ErrorDetectingFilter filter = new ErrorDetectingFilter();
        Message warning = new Message("handshake_failure", Message.WARNING);
        // A warning-level message passes through unchanged and leaves the filter clean, as does a
        // record of type 23.
        assertSame(warning, filter.filterMessage(warning));
        filter.filterRecord(new TypedRecord(23));
        assertTrue(filter.isClean());
        Message fatal = new Message("unknown_ca", Message.ERROR);
        // An ERROR message is still passed through unchanged but marks the filter unclean.
        assertSame(fatal, filter.filterMessage(fatal));
        assertFalse(filter.isClean());

        ErrorDetectingFilter records = new ErrorDetectingFilter();
        // A record of type 21 alone is enough to mark a fresh filter unclean.
        records.filterRecord(new TypedRecord(21));
        assertFalse(records.isClean());
    }

    @Test
    void streamFilterRunsPreprocessThenPostprocess() throws Exception {
        StreamFilter filter = new StreamFilter(new FilterContext()) {
            public void preprocess(InputStream in, OutputStream out, Vector inClasses, Vector outClasses) {
                try {
                    out.write(new String(in.readAllBytes()).toUpperCase().getBytes());
                    outClasses.add("upper");
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            public void postprocess(InputStream in, OutputStream out, Vector inClasses, Vector outClasses) {
                try {
                    out.write(new StringBuilder(new String(in.readAllBytes())).reverse().toString().getBytes());
                    outClasses.addAll(inClasses);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Vector classes = new Vector();
        // transform feeds abc through preprocess, giving ABC, then postprocess reverses it to CBA.
        filter.transform(new ByteArrayInputStream("abc".getBytes()), out, new Vector(), classes);
        assertEquals("CBA", out.toString());
        // Only upper ends up in classes: postprocess copies its inClasses, which hold upper only
        // because preprocess ran first and its outClasses were handed on.
        assertEquals(Arrays.asList("upper"), classes);
    }

    @Test
    void settingsCopyClonesEveryProperty() throws Exception {
        SettingsCopy s = new SettingsCopy();
        s.setKind(1); s.setFlag(true); s.setLimit(2); s.setName("n"); s.setLabel("l"); s.setValue("v");
        s.setPath("p"); s.setCount(3); s.setData(new byte[] {7}); s.setText("t"); s.setCode(4);
        s.setFormat("f"); s.setSource("s"); s.setTarget("g"); s.setMode(5); s.setState(6); s.setOptions("o");
        SettingsCopy c = (SettingsCopy) s.clone();
        // clone must carry over every setting, checked as a list of sixteen values plus data.
        assertEquals(Arrays.asList(1, true, 2, "n", "l", "v", "p", 3, "t", 4, "f", "s", "g", 5, 6, "o"),
                Arrays.asList(c.getKind(), c.getFlag(), c.getLimit(), c.getName(), c.getLabel(), c.getValue(), c.getPath(),
                        c.getCount(), c.getText(), c.getCode(), c.getFormat(), c.getSource(), c.getTarget(), c.getMode(),
                        c.getState(), c.getOptions()));
        // The byte array is copied, not shared, yet holds the same contents.
        assertNotSame(s.getData(), c.getData());
        assertArrayEquals(new byte[] {7}, c.getData());
    }

    @Test
    void wrappersApplyDefaultsAnswerConfigAndForwardEvents() {
        // Each wrapper answers a configuration name with its default value as a string.
        assertEquals("1024", new ConfigurableTextProcessor().process("BufferSize"));
        assertEquals("60", new ParserDelegate().translate("Timeout"));
        assertEquals("false", new DelegatingHandler().getProperty("NamespaceAware"));
        assertEquals("0", new EventForwarder().resolve("Index"));
        assertEquals("false", new SessionAdapter().getString("UseHex"));
        assertEquals("true", new SessionSettings().getSetting("Overwrite"));
        assertEquals("4", new SheetAdapter().getValue("Mode"));
        // A null name fails with a runtime exception wrapping a ComponentException.
        ComponentRuntimeException e = assertThrows(ComponentRuntimeException.class, () -> new SheetAdapter().getValue(null));
        assertInstanceOf(ComponentException.class, e.getCause());

        List<String> got = new ArrayList<>();
        // The proxy records each call as the method name plus its arguments, so the expected list
        // shows which method each wrapper event reached.
        HttpEventListener http = (HttpEventListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpEventListener.class}, (proxy, method, args) -> got.add(method.getName() + Arrays.toString(args)));
        // handleAttribute reaches the HTTP listener as onDirectory with the same two arguments.
        new ParserDelegate(http).handleAttribute("X-A", "1");
        new SessionAdapter(new StatusListener() {
            public void onProgress(long bytes, int percent) { got.add("progress " + bytes + "/" + percent); }
            public void onMessage(int code, String message) { got.add("message " + code); }
        }).onProgress(10L, 50);
        ParseEventSink sink = (ParseEventSink) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ParseEventSink.class}, (proxy, method, args) -> got.add(method.getName()));
        new EventForwarder(sink).onBegin();
        assertEquals(Arrays.asList("onDirectory[X-A, 1]", "progress 10/50", "onBegin"), got);

        boolean[] abort = {false};
        // With no listener, onCell leaves abort false; with one, it reaches onEntry, which sets
        // abort because the path is p.
        new SessionSettings().onCell("p", 1, 2, "f", abort);
        new SessionSettings(new StreamEventListener() {
            public void onFlags(int flg, boolean[] buff) { }
            public void onCode(int lang) { }
            public void onEntry(String path, int offset, int length, String nm, boolean[] buff) { buff[0] = path.equals("p"); }
            public void onNames(String[] items, boolean[] result) { }
            public void onData(byte[] data, String encoding, long version, int flags) { }
        }).onCell("p", 1, 2, "f", abort);
        assertTrue(abort[0]);
    }

    @Test
    void sheetAdapterListsAnArchive() throws Exception {
        Path zip = dir.resolve("s.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            for (String name : new String[] {"a.txt", "b/", "b/c.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.closeEntry();
            }
        }
        SheetAdapter sheet = new SheetAdapter();
        sheet.setActiveSheet(zip.toString());
        sheet.load();
        // Of three entries, the directory b/ is not counted, leaving two names in archive order.
        assertEquals(2, sheet.getSheetCount());
        assertEquals("a.txt", sheet.getSheetName(0));
        // load also accepts a stream of the same archive.
        sheet.load(Files.newInputStream(zip));
        assertEquals("b/c.txt", sheet.getSheetName(1));
        sheet.setActiveSheet(dir.resolve("none.zip").toString());
        // A missing archive fails when load runs, not when it is named.
        assertThrows(ComponentRuntimeException.class, sheet::load);
    }

    @Test
    void delegatingListenersForwardToTheirTarget() {
        boolean[] result = new boolean[1];
        new DelegatingListener(new ListenerBase() {
            protected void fireConfirm(String source, int code, boolean[] r) { r[0] = true; }
        }).fireConfirm("s", 1, result);
        assertTrue(result[0]);
        List<String> got = new ArrayList<>();
        CallbackTarget target = (CallbackTarget) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CallbackTarget.class}, (proxy, method, args) -> got.add(method.getName() + Arrays.toString(args)));
        new DelegatingCallbackAdapter(target).onConnect("r", 1, "c", "h");
        // The target's onConnect receives r, 1 and c; the fourth argument h is not passed on.
        assertEquals(Arrays.asList("onConnect[r, 1, c]"), got);
    }
}
