package LanneLin;

import java.io.StringWriter;
import java.util.Map;
import java.util.Vector;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Stand-in for the host's XML result writer behind XmlResultHandler, on JDK XMLStreamWriter. It
 * writes one &lt;results&gt; document: a node {name=a} as &lt;row&gt;&lt;name&gt;a&lt;/name&gt;&lt;/row&gt;,
 * the columns as &lt;columns&gt;&lt;column&gt;c&lt;/column&gt;..., the paths as
 * &lt;paths&gt;&lt;path name="k"&gt;p&lt;/path&gt;..., strings and characters as text. close() ends
 * the document and puts it into the context's output as the value "xml".
 */
class XmlWriter {
    private interface Step {
        void run() throws XMLStreamException;
    }

    private final ExecutionContext context;
    private final StringWriter text = new StringWriter();
    private XMLStreamWriter xml;

    XmlWriter(ExecutionContext context) {
        this.context = context;
        write(() -> {
            xml = XMLOutputFactory.newInstance().createXMLStreamWriter(text);
            xml.writeStartElement("results");
        });
    }

    private void write(Step step) {
        try {
            step.run();
        } catch (XMLStreamException e) {
            throw new ComponentRuntimeException(e);
        }
    }

    private void element(String name, String value) throws XMLStreamException {
        xml.writeStartElement(name);
        xml.writeCharacters(value == null ? "" : value);
        xml.writeEndElement();
    }

    public void writeString(String value) {
        write(() -> xml.writeCharacters(value));
    }

    public void writeChars(char[] data, int offset, int length) {
        write(() -> xml.writeCharacters(data, offset, length));
    }

    public void writeNode(ResultNode node) {
        write(() -> {
            xml.writeStartElement("row");
            for (String name : node.getFieldNames())
                for (int i = 0; i < node.getValueCount(name); i++)
                    element(name, node.getValue(name, i));
            xml.writeEndElement();
        });
    }

    public void writeColumns(Vector columns) {
        write(() -> {
            xml.writeStartElement("columns");
            for (Object column : columns)
                element("column", String.valueOf(column));
            xml.writeEndElement();
        });
    }

    public void writePaths(Map paths) {
        write(() -> {
            xml.writeStartElement("paths");
            for (Object key : paths.keySet()) {
                xml.writeStartElement("path");
                xml.writeAttribute("name", String.valueOf(key));
                xml.writeCharacters(String.valueOf(paths.get(key)));
                xml.writeEndElement();
            }
            xml.writeEndElement();
        });
    }

    public void close() {
        write(() -> {
            xml.writeEndDocument();
            xml.close();
        });
        context.setResult("xml", text.toString());
    }
}
