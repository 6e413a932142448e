/* Stand-in for the org.gardavan.util library (absent, not served by any registry): reads and writes XML documents
   (dom4j) through the registered formatters, choosing by root element name. */
package org.gardavan.util.xml;

import org.gardavan.base.io.DefaultResourceLoader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class DefaultDocumentFormater {
    protected List<XmlSerializable> formaters = new ArrayList<XmlSerializable>();

    /**
     * Registers a formatter. On import the root element goes to the first one that can import it
     * (a formatter that is no AbstractElementFormater takes any element); export uses the first.
     */
    public void setFormater(XmlSerializable formater) {
        formaters.add(formater);
    }

    public void importObjectFromFile(String file) throws XmlAccessException {
        InputStream inputStream;
        try {
            inputStream = new DefaultResourceLoader().getResource(file).getInputStream();
        } catch (IOException e) {
            throw new XmlAccessException(String.format("Can't open xml file '%s'!", file), e);
        }
        try {
            importObject(inputStream);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                // read already done
            }
        }
    }

    public void importObjectFromString(String xml) throws XmlAccessException {
        if (xml == null) {
            throw new XmlAccessException("The xml is null!");
        }
        try {
            importDocument(createReader().read(new StringReader(xml)));
        } catch (DocumentException e) {
            throw new XmlAccessException(String.format("Parse xml failed: %s", e.getMessage()), e);
        }
    }

    public void importObject(InputStream inputStream) throws XmlAccessException {
        try {
            importDocument(createReader().read(inputStream));
        } catch (DocumentException e) {
            throw new XmlAccessException(String.format("Parse xml failed: %s", e.getMessage()), e);
        }
    }

    protected SAXReader createReader() {
        SAXReader reader = SAXReader.createDefault();
        reader.setEncoding("UTF-8");
        return reader;
    }

    protected void importDocument(Document document) throws XmlAccessException {
        Element root = document.getRootElement();
        for (XmlSerializable formater : formaters) {
            if (!(formater instanceof AbstractElementFormater)
                    || ((AbstractElementFormater) formater).canImport(root)) {
                formater.importObjectFromElement(root);
                return;
            }
        }
        throw new XmlAccessException(String.format("No formater can import the '%s' element!", root.getName()));
    }

    public void exportObjectToFile(String file) throws XmlAccessException {
        Document document = exportDocument();
        File target = new File(file);
        if (target.getAbsoluteFile().getParentFile() != null) {
            target.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            XMLWriter writer = new XMLWriter(out, createFormat());
            writer.write(document);
            writer.flush();
        } catch (IOException e) {
            throw new XmlAccessException(String.format("Write xml file '%s' failed!", file), e);
        }
    }

    public String exportObjectToString() throws XmlAccessException {
        Document document = exportDocument();
        Writer stringWriter = new StringWriter();
        try {
            XMLWriter writer = new XMLWriter(stringWriter, createFormat());
            writer.write(document);
            writer.flush();
        } catch (IOException e) {
            throw new XmlAccessException("Write xml failed!", e);
        }
        return stringWriter.toString();
    }

    protected Document exportDocument() throws XmlAccessException {
        if (formaters.isEmpty()) {
            throw new XmlAccessException("There is no formater!");
        }
        Element element = formaters.get(0).exportObjectToElement(null);
        Document document = element.getDocument();
        if (document == null) {
            document = DocumentHelper.createDocument(element);
        }
        return document;
    }

    /** indented UTF-8, text kept exactly as it is */
    protected OutputFormat createFormat() {
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        format.setTrimText(false);
        return format;
    }
}
