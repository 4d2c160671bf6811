package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

//handles requesting, showing and saving of licences
public final class LicenceHandler implements ActionListener, ActionHandler2
{
	private ComponentNode node;
	private String fileName,	//licence-file, relative to the base-directory
			commandLine;		//optional command line of the licence tool

	//creates a new instance
	public LicenceHandler(ComponentNode view, String fileName, String constants)
	{
		this.node = view;
		this.fileName = fileName;
		this.commandLine = null;
	}

	//action-handler for contextual events
	public final void actionPerformed(ActionEvent event)
	{
		String key = (event == null || node == null ? null : event.getActionCommand());
		//check requirements
		if (key == null)
			return;

		//handle event
		else if ("DbLicen00".equals(key))
		{
			//handle request-licences
			try
			{
				//run the licence tool to query the installation code
				String ic = runLicenceTool();
				ComponentNode dialog = XmlDialogs.loadFromPath("kern/resources/diaInstallationCode.xml");
				dialog.setChildValue("DlLicen12", (Object) ic);
				String licCode = (dialog.handleEvent(node, null) == 1 ? StringUtils.toStringOrEmpty(dialog.getChildValue("DlCode00")) : null);
				dialog.destroy();

				//send code to the server
				if (licCode != null)
				{
					//connect to the server-url
					URL url = new URL("http://www.vendor.example/licence/Licence");
					URLConnection conn = url.openConnection();
					if (conn == null)
					{
						XmlDialogs.showError(node, "DtError09", Resources.getString("DlErrLi00"));
						return;
					}

					//configure connection
					conn.setRequestProperty("CONTENT_TYPE", "application/octet-stream");
					conn.setDoInput(true);
					conn.setDoOutput(true);

					//save objects
					ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream());
					//write request-array
					String[] request = new String[]
						{ic, licCode, null};
					out.writeObject(request);
					out.flush();

					//read array from the service
					Object o;
					try
					{
						o = readResponse(conn.getInputStream());
					}
					catch (ClassNotFoundException ex)
					{
						o = null;
					}
					catch (InterruptedIOException ex)
					{
						o = null;
					}
					String[] response = (o instanceof String[] ? (String[]) o : null);
					if (response != null && response.length >= 1)
					{
						if (response != null && response.length > 1)
							saveLicence(response[0], response[1]);
						else    //message-text
							XmlDialogs.showError(node, "DtError09", response[0]);
					}
					else     //invalid ...
						XmlDialogs.showError(node, "DtError09", Resources.getString("DlErrLi01"));
				}
			}
			//log exception and show its message
			catch (IOException ex)
			{
				Logger2.getInstance().logThrowable(ex, 2);
				XmlDialogs.showError(node, "DtError09", ex.getMessage());
			}
		}
		else if ("DbLicen01".equals(key))
		{
			//show the installation code of the licence tool
			ComponentNode dialog = XmlDialogs.loadFromPath("kern/resources/diaInstallationCode.xml");
			dialog.setKey(key);
			dialog.removeChild("DlCode00");
			try
			{
				dialog.setChildValue("DlLicen12", (Object) runLicenceTool());
				dialog.handleEvent(node, null);
			}
			catch (IOException ex)
			{
				Logger2.getInstance().logThrowable(ex, 3);
				XmlDialogs.showError(node, "DtError09", ex.getMessage());
			}
			dialog.destroy();
		}
		else if ("DbLicen02".equals(key))
		{
			//query licence-key and code
			ComponentNode dialog = XmlDialogs.loadFromPath("kern/resources/diaSaveLicence.xml");
			if (dialog.handleEvent(node, null) == 1)
				try
				{
					//write licence-key and code into the licence-file
					saveLicence(StringUtils.toStringOrEmpty(dialog.getChildValue("DlLicen13")),
						StringUtils.toStringOrEmpty(dialog.getChildValue("DlLicen14")));
				}
				catch (IOException ex)
				{
					Logger2.getInstance().logThrowable(ex, 3);
					XmlDialogs.showError(node, "DtError09", ex.getMessage());
				}
			dialog.destroy();
		}

		//show current licence-information
		else if ("DbLicen03".equals(key))
		{
			//create the licence-info-dialog
			ComponentNode dialog = XmlDialogs.loadFromPath("kern/resources/diaLicence.xml");
			dialog.setAttributeByKey(ProcessOption.templateStyle, node.getAttributeByKey(ProcessOption.templateStyle));
			if (dialog.handleEvent(node, null) == 1)
			{
				//display save-information
				String info;
				if ((info = node.getAttribute(PropertyKey.save)) != null)
					XmlDialogs.showInformation(node, "DtInfo00", info);
				node.setAttributeByKey(ProcessOption.deleteFiles, fileName);
			}
			dialog.destroy();
		}
	}

	//optional destroy
	public final void release()
	{
		node = null;
		fileName = null;
		commandLine = null;
	}

	//reads the response-array of the licence-server, accepting only string-arrays
	private static Object readResponse(InputStream in) throws IOException, ClassNotFoundException
	{
		ObjectInputStream ois = new ObjectInputStream(in)
		{
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				String name = desc.getName();
				if (!"[Ljava.lang.String;".equals(name) && !"java.lang.String".equals(name))
					throw new InvalidClassException(name, "Unexpected class in licence-response");
				return super.resolveClass(desc);
			}

			protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
			{
				throw new InvalidClassException("Unexpected proxy in licence-response");
			}
		};
		return ois.readObject();
	}

	//runs the licence tool and returns its output
	private String runLicenceTool() throws IOException
	{
		//exec tool in the base-directory
		String commandLine = (this.commandLine == null ? (StringUtils.isWindows() ?
				new StringBuffer().append('"').append(Settings.getBaseDir()).append("makeliz.exe\" -quiet").toString() :
				Settings.getBaseDir()+"makeliz -quiet") : this.commandLine);
		byte[] buff = new byte[1024];
		java.lang.Process p = Runtime.getRuntime().exec(commandLine);
		int l = p.getInputStream().read(buff);
		return new String(buff, 0, l);
	}

	//confirms overriding and writes the licence key and code into the licence-file
	private void saveLicence(String code, String licence) throws IOException
	{
		String licFile = Settings.getBaseDir()+fileName;

		//delete old file after user confirmation...
		boolean confirmed = (!StringUtils.fileExists(licFile));
		if (!confirmed)
		{
			if (confirmed = (node == null || !StringUtils.toBoolean(node.getAttributeByKey(ProcessOption.templateStyle))
				|| XmlDialogs.askYesNoCancel(node,
				"DtFileE00", Resources.getString("DlFileE02"), false) == 2))
				{
					//keep a copy of the old file in the temp-directory
					if (node != null && StringUtils.toBoolean(node.getAttributeByKey(ProcessOption.templateStyle)))
					{
					String name = new StringBuffer().append(StringUtils.ensureTrailingSeparator(System.getProperty("java.io.tmpdir")))
						.append("vendorliz.tmp").toString();
					//make a best-effort copy
					StringUtils.copyFile(licFile, name, true);
					//delete the copy when this vm terminates
					(new File(name)).deleteOnExit();
				}

				//delete the old licence-file
				if (confirmed)
					if (!(new File(licFile)).delete())
					XmlDialogs.showError(node, "DtError02",
						Resources.getStringOrDefault("DlFileD01", licFile));
			}
		}

		//write the licence-file if deletion was confirmed...
		if (confirmed)
		{
			FileOutputStream fs = new FileOutputStream(licFile);
			PrintWriter pw = new PrintWriter(fs);
			//replace space-separator with tab-separator
			if (code.indexOf(' ') > -1)
			{
				StringTokenizer t = new StringTokenizer(code, "\t ");
				if (t.hasMoreTokens())
					pw.print(t.nextToken());
				while (t.hasMoreTokens())
				{
					pw.print('\t');
					pw.print(t.nextToken());
				}
				pw.println();
			}
			else     //insert as is
				pw.println(code);
			pw.print(licence);
			pw.flush();
			pw.close();
			fs.close();

			//inform the user and signalize the update to the root
			XmlDialogs.showInformation(this.node, "DtLicen01",
				Resources.getString("DlLicen04"));
			this.node.setIndex(1);
		}
	}
}
