package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Properties;

/**
 * Writes a process, with its master data when they are transported, into a transport file that
 * TransportExporter reads back: a root element holding the Document and the Process. The images
 * of the activity descriptions, which the process refers to by binary ID, are written into the
 * file as hex text.
 */
public final class XmlExportTask implements Runnable {

    private final Process process;
    private final Document2 masterData;
    private final String path;
    private final MessageSink sink;
    private final Session2 strings;

    /**
     * @param process     the process to write
     * @param masterData  the master data, or null when they are not transported
     * @param path        the file to write
     * @param sink        told the error; the written file is not shown (it is no file the
     *                    program opens, only one that the transport import reads)
     * @param strings     the session the binaries are read from, may be null
     */
    public XmlExportTask(Process process, Document2 masterData, String path, MessageSink sink,
            Session2 strings) {
        this.process = process;
        this.masterData = masterData;
        this.path = path;
        this.sink = sink;
        this.strings = strings;
    }

    public void run() {
        PrintWriter writer = null;
        try {
            final Properties binaries = readBinaries();
            writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"));
            writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            writer.println("<root>");
            if (masterData != null) {
                masterData.writeXml(writer, 1, true);
            }
            process.writeXml(writer, 1, false, true, binaries);
            writer.println("</root>");
            writer.flush();
            if (writer.checkError()) {
                throw new IOException(path);
            }
            writer.close();
            writer = null;
        } catch (IOException e) {
            Logger2.getInstance().logThrowable(e, 3);
            if (sink != null) {
                sink.showErrorMessage("DtError00", e.getMessage());
            }
        } catch (ServiceException e) {
            if (sink != null) {
                sink.showErrorMessage("DtError09", StringUtils.joinWithBr(e.messages));
            }
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * The binaries the process refers to, by ID, as hex text; null without a session, which
     * leaves the IDs in the descriptions.
     */
    private Properties readBinaries() throws ServiceException {
        if (strings == null) {
            return null;
        }
        final Properties binaries = new Properties();
        final int count = process.binaryIdCount();
        for (int i = 0; i < count; i++) {
            final Object data = strings.update(90, process.binaryIds[i], null).data;
            if (data instanceof BinaryData) {
                binaries.setProperty(String.valueOf(process.binaryIds[i]),
                        StringUtils.bytesToHex(((BinaryData) data).data));
            }
        }
        return binaries;
    }
}
