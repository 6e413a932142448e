/*
 * Converts Word-family and RTF documents arriving on the input stream port into HTML text for the
 * output stream port. Each read asks the upstream StreamInputDescriptor for the named entry, runs
 * its bytes through word2html, and wraps the HTML in a new InputStreamEntry that carries the
 * source entry's metadata, size, owner and modification time. readAsBinary and readAsString return
 * a bounded prefix of that HTML, while getInputStreamEntry hands back the whole converted entry.
 * Every call parses the source document again; no converted result is kept between calls.
 */
package org.gardavan.sengee.op.processing.stream.transformer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.apache.tika.exception.TikaException;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.Parser;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.annotation.Port;
import org.gardavan.flowx.annotation.TagPair;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.annotation.OpDefiner;
import org.gardavan.sengee.op.SengeeOperatorConstants;
import org.gardavan.sengee.op.processing.AbstractStreamProcessorDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.opa.InputStreamEntry;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.StreamInputDescriptor;
import org.xml.sax.SAXException;

/**
 * Registers the operator with one required stream input, one required stream output and an empty
 * "general" parameter group, so readParameters and validateParameters have nothing to do.
 */
@OpDefiner(name = "Word2Html", type = "Processing", version = "1.0", portrait = "", computionFramework = "sengee", tags = @TagPair(name = "opCats", value = "convertor,stream"), inputPorts = {
        @Port(name = "streamIn", flowDataType = "/dataStream", option = false)
}, outputPorts = {
        @Port(name = "streamOut", flowDataType = "/dataStream", option = false)
}, parameters = "<parameters><parametergroup name=\"general\" c_Alias=\"一般\" c_Compox=\"sightx-tab\"></parametergroup></parameters>", compoxes = {})
public class Word2HtmlDescriptor extends AbstractStreamProcessorDescriptor {

    // File extensions of the document kinds this converter is meant for; the conversion itself
    // detects the format from content, not from this list.
    protected String[] entityTypes = {"doc", "docx", "docm", "dotm", "dotx", "rtf"};


    public Word2HtmlDescriptor(FlowNodeMetadata flowNodeMetadata,
                               FlowNode parent,
                               CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    @Override
    protected void readParameters() {
    }

    // The output port carries a data stream rather than rows, so it always gets the library's
    // fixed data-stream column set.
    @Override
    protected ColumnSetMetadata compileCsmOfOutputPort(FlowPort<PlRowSet> flowPort) {
        return ColumnSetMetadataLibrary.createDataStreamMetadata();
    }

    @Override
    protected void validateParameters() {
    }

    // Returns at most size bytes of the converted HTML as text, null when the input has no entry
    // with this name, and an empty string when reading fails with an IOException.
    @Override
    public String readAsBinary(String outPortName, String streamName, int size) {
        StreamInputDescriptor streamInputDescriptor = getFromInput();
        InputStreamEntry inputStreamEntry = streamInputDescriptor.getInputStreamEntry("",
                streamName);
        if (inputStreamEntry == null) {
            return null;
        }
        InputStream inputStream = null;
        try {
            // The wrapper entry is built but only its stream is read here; the size, metadata,
            // owner and time copied onto it are those of the source document, not of the HTML.
            InputStreamEntry localStreamEntry = new InputStreamEntry(inputStreamEntry.getStreamName());
            inputStream = word2html(inputStreamEntry.getInputStream());
            localStreamEntry.setInputStream(inputStream);
            localStreamEntry.setStreamMetas(inputStreamEntry.getStreamMetas());
            localStreamEntry.setStreamSize(inputStreamEntry.getStreamSize());
            localStreamEntry.setOwner(inputStreamEntry.getOwner());
            localStreamEntry.setLastModifiedTime(inputStreamEntry.getLastModifiedTime());
            byte[] bytes = new byte[size];
            // A single read call is enough because the HTML is held in memory, so it returns up to
            // size bytes at once, or -1 when the HTML is empty.
            int read = inputStream.read(bytes, 0, size);
            // Decodes with UTF-8, the charset the HTML is encoded with. A negative size fails when
            // the buffer is allocated.
            return new String(bytes, 0, Math.max(read, 0), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // ignore
        }
        return "";
    }

    @Override
    public String readAsString(String outPortName, String streamName, int size, String charset) {
        // Clamps the request to 4 MiB: for example size -1 or 5,000,000 both become 4,194,304
        // characters.
        if (size < 0 || size > 1024 * 1024 * 4) {
            size = 1024 * 1024 * 4;
        }
        InputStreamEntry inputStreamEntry = getFromInput().getInputStreamEntry("", streamName);
        if (inputStreamEntry == null) {
            return null;
        }
        if (charset == null) {
            charset = "utf-8";
        }
        InputStream inputStream = null;
        try {
            InputStreamEntry localStreamEntry = new InputStreamEntry(inputStreamEntry.getStreamName());
            inputStream = word2html(inputStreamEntry.getInputStream());
            localStreamEntry.setInputStream(inputStream);
            localStreamEntry.setStreamMetas(inputStreamEntry.getStreamMetas());
            localStreamEntry.setStreamSize(inputStreamEntry.getStreamSize());
            localStreamEntry.setOwner(inputStreamEntry.getOwner());
            localStreamEntry.setLastModifiedTime(inputStreamEntry.getLastModifiedTime());
            // Decoding happens in readText, which takes the charset from the copied stream
            // metadata.
            return readText(localStreamEntry, size, charset);
        } catch (IOException e) {
            // ignore
        }
        return "";
    }

    // Parses the whole document with Tika and serialises the SAX events as indented HTML into
    // memory, returning a stream over the UTF-8 bytes; checked parse and setup failures are
    // rethrown unchecked.
    protected InputStream word2html(InputStream inputStream) {
        readParameters();
        // AutoDetectParser chooses the concrete parser from the content, so any format Tika
        // recognises is converted, not only Word files.
        Parser parser = new AutoDetectParser();
        StringWriter sw = new StringWriter();
        SAXTransformerFactory factory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
        try {
            TransformerHandler handler = factory.newTransformerHandler();
            // The "html" output method makes the transformer write HTML syntax instead of XML for
            // the XHTML events Tika emits.
            handler.getTransformer().setOutputProperty("method", "html");
            handler.getTransformer().setOutputProperty("indent", "yes");
            handler.setResult(new StreamResult(sw));
            Metadata metadata = new Metadata();
            parser.parse(inputStream, handler, metadata, new ParseContext());
            // The HTML is encoded as UTF-8, so readers must decode with the same charset.
            return new ByteArrayInputStream(sw.toString().getBytes(StandardCharsets.UTF_8));
        } catch (TikaException | IOException | SAXException | TransformerConfigurationException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                // The source stream is closed here whether or not parsing succeeded, so callers
                // must not reuse the stream they passed in.
                inputStream.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }


    // Reads up to size characters in one call, decoding with the entry's charset meta and falling
    // back to utf-8 when it is absent.
    protected String readText(InputStreamEntry inputStreamEntry,
                              int size,
                              String charset) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                inputStreamEntry.getInputStream(), (String) inputStreamEntry.getStreamMeta(
                SengeeOperatorConstants.STREAM_META_CHARSET, "utf-8")));
        char[] buf = new char[size];
        int len = bufferedReader.read(buf, 0, size);
        return new String(buf, 0, len);
    }

    // Returns the fully converted entry for downstream reading, or null when no input entry has
    // this name; conversion failures propagate as RuntimeException.
    public InputStreamEntry getInputStreamEntry(String streamName) {
        StreamInputDescriptor streamInputDescriptor = getFromInput();
        InputStreamEntry inputStreamEntry = streamInputDescriptor.getInputStreamEntry("", streamName);
        if (inputStreamEntry == null) {
            return null;
        }

        InputStreamEntry localStreamEntry = new InputStreamEntry(inputStreamEntry.getStreamName());
        InputStream inputStream = null;
        try {
            inputStream = word2html(inputStreamEntry.getInputStream());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        localStreamEntry.setInputStream(inputStream);
        localStreamEntry.setStreamMetas(inputStreamEntry.getStreamMetas());
        localStreamEntry.setStreamSize(inputStreamEntry.getStreamSize());
        localStreamEntry.setOwner(inputStreamEntry.getOwner());
        localStreamEntry.setLastModifiedTime(inputStreamEntry.getLastModifiedTime());
        return localStreamEntry;
    }
}
