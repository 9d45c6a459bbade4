/*
 * Manages one application's files on disk and its services in the registry. It unpacks an uploaded
 * jar into the application path and deletes files the jar lacks, copies jars into WEB-INF/lib,
 * writes or deletes service descriptor xml files under WEB-INF/services, and edits servlet entries
 * in WEB-INF/web.xml. Paths built from caller-supplied names go through resolveUnder, which
 * rejects any result whose canonical form falls outside the intended base directory. In transient
 * mode, addService(String, ServiceDescriptor) and removeService act on the Registry instead of
 * files. Most I/O failures are logged and rethrown as DeploymentException through logAndRethrow.
 */
package electric.application;

import electric.application.deployment.DeploymentException;
import electric.application.service.ServiceDescriptor;
import electric.directory.DirectoryException;
import electric.directory.IDirectory;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.IServer;
import electric.server.Servers;
import electric.service.object.ObjectService;
import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.io.FileUtil;
import electric.util.io.Streams;
import electric.util.log.Log;
import electric.util.mime.MIMEData;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.SimpleTimeZone;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ApplicationHelper {

	/**
	 * Each log call checks isLogging for its code first, so message strings are only built when
	 * that code is enabled.
	 */
	private static final long ERROR_EVENT = Log.getCode("ERROR");
	private static final long EXCEPTION_EVENT = Log.getCode("EXCEPTION");
	private static final long DEPLOY_EVENT = Log.getCode("DEPLOYMENT");

	/**
	 * Concatenated directly with "WEB-INF", so it is expected to end with a separator;
	 * "/apps/demo/" gives "/apps/demo/WEB-INF/".
	 */
	private String appPath;
	private String appName;
	/**
	 * Chooses between publishing to the Registry and writing descriptor files in
	 * addService(String, ServiceDescriptor) and removeService.
	 */
	private boolean transientMode = false;

	ApplicationHelper( String appPath, String appName, boolean transientMode )
	{	this.appPath = appPath;
		this.appName = appName;
		this.transientMode = transientMode;
	}

	/**
	 * Update application from jar. Files contained in the jar are
     * extracted into the application path; files of the application
     * that are not in the jar are deleted.
     */
	public void updateApplication(MIMEData jar)
		throws DeploymentException
	{	if( Log.isLogging(DEPLOY_EVENT) )
			Log.log(DEPLOY_EVENT, appName + ": start application update from a jar file");

		// The finally block closes the zip and disposes the attachment whether extraction succeeds
		// or fails; each cleanup failure is only logged, so a DeploymentException from the catch
		// still propagates.
		ZipInputStream zip = new ZipInputStream(jar.getInputStream());
		try
		{	Vector extractedFilenames = extractFromZip(zip);
			// Runs only after the whole jar is extracted, because it needs the full list of names;
			// if extraction throws, no file is deleted.
			deleteMissingFiles(extractedFilenames);

			if( Log.isLogging(DEPLOY_EVENT) )
				Log.log(DEPLOY_EVENT, appName + ": finished application update from jar");
		}
		catch( IOException ie )
		{	logAndRethrow(appName + ": error updating application from a jar ", ie);
		}
		finally
		{	try
			{	zip.close();
			}
			catch( IOException ie )
			{	if( Log.isLogging(ERROR_EVENT) )
					Log.log(ERROR_EVENT, appName + ": unable to dispose mime attachment due to exception - " + ie.toString());
			}

			try
			{	jar.dispose();
			}
			catch( IOException ie )
			{	if( Log.isLogging(ERROR_EVENT) )
					Log.log(ERROR_EVENT, appName + ": unable to dispose mime attachment due to exception - " + ie.toString());
			}
		}

		// Reached only when no exception escaped the try block.
		if( Log.isLogging(DEPLOY_EVENT) )
			Log.log(DEPLOY_EVENT, appName + ": application update from a jar file complete");
	}

	/**
	 * Add a new jar to the application. This method will deploy the
     * jar under WEB-INF/lib.
     */
	public void addJar(MIMEData jar,
					   String jarFileName)
		throws DeploymentException
	{	if( Log.isLogging(DEPLOY_EVENT) )
			Log.log(DEPLOY_EVENT, appName + ": adding jar file to the application. jar file name " + jarFileName);

		// A name such as "../x.jar" that would land outside lib makes resolveUnder throw before
		// any file is opened.
		File jarFile = resolveUnder(getWebInfPathRoot() + "lib", jarFileName);
		try
		{	InputStream jin = jar.getInputStream();
			// Creates or truncates the target; a missing lib directory surfaces as an IOException
			// and is rethrown as DeploymentException.
			FileOutputStream fout = new FileOutputStream(jarFile);
			try
			{	// The copy length is bounded by the attachment's declared content length, using a
				// 10240-byte buffer.
				Streams.copy(jin, fout, jar.getContentLength(), 10240);
			}
			finally
			{	jin.close();
				fout.close();
				jar.dispose();
			}
		}
		catch( IOException ie )
		{	logAndRethrow(appName + ": error while installing jar file", ie);
		}

		if( Log.isLogging(DEPLOY_EVENT) )
			Log.log(DEPLOY_EVENT, appName + ": jar file has been added to the application");
	}

	public boolean removeJar(String jarFileName)
		throws DeploymentException
	{	if( Log.isLogging(DEPLOY_EVENT) )
			Log.log(DEPLOY_EVENT, appName + ": removing jar file from the application. jar file name " + jarFileName);

		File jarFile = resolveUnder(getWebInfPathRoot() + "lib", jarFileName);
		// A missing jar is reported by exception, not by a false return; false means only that the
		// delete itself failed.
		if( !jarFile.exists() )
		{	String msg = appName + ": jar file doesn't exist";

			if( Log.isLogging(DEPLOY_EVENT) )
				Log.log(DEPLOY_EVENT, msg);

			throw new DeploymentException(msg);
		}
		boolean result = jarFile.delete();
		if( Log.isLogging(DEPLOY_EVENT) )
			if( result )
				Log.log(DEPLOY_EVENT, appName + ": jar file has been deleted from the application. jar file name " + jarFileName);
			else
				Log.log(DEPLOY_EVENT, appName + ": unable to delete jar file from the application. jar file name " + jarFileName);

		return result;
	}

	/**
	 * Add a new web service to the application. In transient mode the
     * service is published to the registry; otherwise its xml service
     * description is written under the services path.
     */
	public void addService(String publishPath,
						   ServiceDescriptor descriptor)
		throws DeploymentException
	{	if( Log.isLogging(DEPLOY_EVENT) )
			Log.log(DEPLOY_EVENT, appName + ": adding a service to the application. publish path - " + publishPath);

		// Checked before the mode branch, so both modes reject a null descriptor.
		if( descriptor == null )
			throw new DeploymentException(appName + ": service descriptor argument is null. cannot add service");

		// In transient mode nothing is written to disk; a descriptor whose publish flag is false
		// is accepted silently, and any failure from the Registry is wrapped by its toString.
		if( transientMode )
			try
			{	if (descriptor.publish)
					Registry.publish(publishPath, descriptor.getObject(), descriptor.getContext());
			}
			catch( Throwable t )
			{	throw new DeploymentException(t.toString());
			}

		else
			try
			{	File serviceFile = resolveUnder(getServicePathRoot(), normalizePath(publishPath) + ".xml");

				// If a descriptor already exists for the same class, the old one keeps its other
				// settings and takes only activation, description and publish from the new one;
				// for a different class the new descriptor replaces it entirely.
				if( serviceFile.exists() )
				{	ServiceDescriptor oldDescriptor = null;
					try
					{	oldDescriptor = new ServiceDescriptor(serviceFile);
					}
					catch( ParseException pe )
					{
						// logAndRethrow always throws, so oldDescriptor is non-null on the next
						// line.
						logAndRethrow(appName + ": Could not understand previous descriptor.", pe);
					}

					if( descriptor.instantiator.className.equals(oldDescriptor.instantiator.className) )
					{	oldDescriptor.activation = descriptor.activation;
						oldDescriptor.description = descriptor.description;
						oldDescriptor.publish = descriptor.publish;
						descriptor = oldDescriptor;
					}
					// The old file is deleted and then recreated by the write below.
					serviceFile.delete();
				}
				else
					(new File(serviceFile.getParent())).mkdirs();

				descriptor.getDocument().write(serviceFile);
			}
			catch( IOException ie )
			{	logAndRethrow(appName + ": error adding service to application", ie);
			}

		if( Log.isLogging(DEPLOY_EVENT) )
			Log.log(DEPLOY_EVENT, appName + ": service has been added to the application");
	}

	/**
	 * Add a new web service to the application by writing the given
     * xml service description under the services path. (This method
     * takes the xml document not the service descriptor)
    */
	public void addService(MIMEData xml,
						   String publishPath)
		throws DeploymentException
	{	if( Log.isLogging(DEPLOY_EVENT) )
			Log.log(DEPLOY_EVENT, appName + ": deploying a service to the application. publish path - " + publishPath);

		try{
			// Uses the same normalizePath-plus-".xml" mapping as the other service methods, so a
			// publish path names the same file for add, remove, enable and disable.
			File servicePath = resolveUnder(getServicePathRoot(), normalizePath(publishPath) + ".xml");
			(new File(servicePath.getParent())).mkdirs();
			FileOutputStream fout = new FileOutputStream(servicePath);
			try
			{	Streams.copy(xml.getInputStream(), fout, xml.getContentLength(), 10240);
			}
			finally
			{	xml.dispose();
				fout.close();
			}
		}
		catch( IOException ie )
		{	logAndRethrow(appName + ": error adding service to application", ie);
		}

		if( Log.isLogging(DEPLOY_EVENT) )
			Log.log(DEPLOY_EVENT, appName + ": service has been deployed to the application");
	}

	/**
	 * Remove a service specified by the service path from an
     * application. Use this method to delete a web service from
     * the application server.
     */
	public boolean removeService(String servicePath)
		throws DeploymentException
	{	if( Log.isLogging(DEPLOY_EVENT) )
			Log.log(DEPLOY_EVENT, appName + ": removing service from application. publish path - " + servicePath);

		// ".xml" is appended only if the caller did not already supply it, so "calc" and
		// "calc.xml" address the same file.
		servicePath = normalizePath(servicePath) + (servicePath.endsWith(".xml") ? "" : ".xml");

		if( transientMode )
		{	if( servicePath.endsWith(".xml") )
				servicePath = servicePath.substring(0, servicePath.length()-4);
			try
			{	Registry.unpublish(servicePath);
				return true;
			}
			catch( RegistryException re )
			{	if( Log.isLogging(DEPLOY_EVENT) )
					Log.log(DEPLOY_EVENT, appName + ": cannot remove service at " +
									servicePath, re);
				throw new DeploymentException(re.toString());
			}
		}

		File serviceFile = resolveUnder(getServicePathRoot(), servicePath);

		// Unlike removeJar, a missing descriptor returns false instead of throwing.
		if( !serviceFile.exists() )
		{	if( Log.isLogging(DEPLOY_EVENT) )
				Log.log(DEPLOY_EVENT, appName + ": unable to locate service descriptor " + servicePath);
			return false;
		}

		if( Log.isLogging(DEPLOY_EVENT) )
			Log.log(DEPLOY_EVENT, appName + ": undeploying service from " + servicePath);

		boolean result = serviceFile.delete();
		if( Log.isLogging(DEPLOY_EVENT) )
			if( result )
				Log.log(DEPLOY_EVENT, appName + ": service has been removed from the application");
			else
				Log.log(DEPLOY_EVENT, appName + ": unable to delete service descriptor. file path - " + serviceFile.getAbsolutePath());

		return result;
	}

	/**
	 * Enable a service for the application by setting its descriptor's
	 * publish element to "yes".
	 */
	public void enableService(String servicePath)
		throws DeploymentException
	{	setPublish(servicePath, true);
	}

	/**
	 * Disable a service for the application by setting its descriptor's
	 * publish element to "no".
	 */
	public void disableService(String servicePath)
		throws DeploymentException
	{	setPublish(servicePath, false);
	}

	/**
	 * Always edits the descriptor file regardless of transientMode; any failure, including a parse
	 * error, becomes a DeploymentException without the cause.
	 */
	private void setPublish(String servicePath,
							boolean publish)
		throws DeploymentException
	{	File descriptorFile = resolveUnder(getServicePathRoot(), normalizePath(servicePath) + ".xml");

		if( !descriptorFile.exists() )
			throw new DeploymentException("invalid service path " + servicePath);

		try
		{	Document doc = new Document(descriptorFile);
			Element publishEl = doc.getRoot().setElement("publish");
			publishEl.setText(publish ? "yes" : "no");
			doc.write(descriptorFile);
		}
		catch( Exception e )
		{	throw new DeploymentException("unable to update service descriptor for " + servicePath);
		}
	}

	/**
	 * Add a servlet to the application by declaring it and its mapping
	 * in WEB-INF/web.xml.
	 */
	public void addServlet(String servletName,
						   String mapping,
						   String className)
		throws DeploymentException
	{	File webXml = new File(getWebInfPathRoot() + "web.xml");
		// Appends a servlet and a servlet-mapping on each call without checking for an existing
		// name, so repeated calls add duplicate entries.
		try
		{	Document doc = new Document(webXml);
			Element servlet = doc.getRoot().addElement("servlet");
			servlet.setText("servlet-name", servletName);
			servlet.setText("servlet-class", className);
			Element servletMapping = doc.getRoot().addElement("servlet-mapping");
			servletMapping.setText("servlet-name", servletName);
			servletMapping.setText("url-pattern", mapping);
			doc.write(webXml);
		}
		catch( Exception e )
		{	logAndRethrow(appName + ": unable to add servlet " + servletName, e);
		}
	}

	/**
	 * Remove a servlet and its mappings from WEB-INF/web.xml; false if
	 * there is no such servlet.
	 */
	public boolean removeServlet(String servletName)
		throws DeploymentException
	{	File webXml = new File(getWebInfPathRoot() + "web.xml");
		boolean result = false;
		try
		{	Document doc = new Document(webXml);
			// Removes every root child whose servlet-name text matches, so both the servlet and
			// its mappings go; the result is true only if a servlet element matched, and the file
			// is rewritten even when nothing did.
			for( Elements e = doc.getRoot().getElements(); e.hasMoreElements(); )
			{	Element element = e.next();
				if( servletName.equals(element.getTrimTextString("servlet-name")) )
				{	if( element.getName().equals("servlet") )
						result = true;
					element.remove();
				}
			}
			doc.write(webXml);
		}
		catch( Exception e )
		{	logAndRethrow(appName + ": unable to remove servlet " + servletName, e);
		}
		return result;
	}

	/**
	 * Collects the path of each server whose root is set, growing the array one element at a time;
	 * with no such server the result is empty.
	 */
	public String[] getEndpoints()
	{	String paths[] = new String[0];
		IServer servers[] = Servers.getServers();
		for( int i=0; i<servers.length; i++)
		{	IServer server = servers[i];
			if (server.getRoot() != null)
				paths = (String[])ArrayUtil.addElement(paths, server.getPath().toString());
		}
		return paths;
	}

	public ServiceDescriptor[] getServiceDescriptors()
		throws RegistryException, DirectoryException
	{	Vector<ServiceDescriptor> descriptors = new Vector<ServiceDescriptor>();
		// The walk starts at the registry root, so every nested directory is visited.
		addDescriptor( descriptors, "/", Registry.getDirectory("/") );

		ServiceDescriptor sd[] = new ServiceDescriptor[descriptors.size()];
		descriptors.copyInto(sd);
		return sd;
	}

	/**
	 * Any entry that is not an ObjectService, including a directory or nothing at all, yields
	 * null.
	 */
	ServiceDescriptor getServiceDescriptor(String path)
		throws RegistryException
	{	Object object = Registry.get(path);
		if( !(object instanceof ObjectService) )
			return null;

		return createServiceDescriptor((ObjectService)object, path);
	}

	/**
	 * Recurses into subdirectories with a trailing "/" appended, so key "calc" under "/math/"
	 * becomes "/math/calc"; entries that are neither directories nor ObjectServices are skipped.
	 */
	private void addDescriptor(Vector<ServiceDescriptor> descriptors, String path, IDirectory dir)
		throws RegistryException, DirectoryException
	{	Enumeration e = dir.keys();
		while( e.hasMoreElements() )
		{	String key = (String)e.nextElement();
			String servicePath = path + key;
			Object entry = Registry.get(servicePath);
			if( entry instanceof IDirectory )
				addDescriptor(descriptors, servicePath+"/", (IDirectory)entry);
			else
			if( entry instanceof ObjectService )
				descriptors.addElement(createServiceDescriptor((ObjectService)entry, servicePath));
		}
	}

	/**
	 * Only the class name, description and activation mode are copied; the registry path is
	 * carried as a "urn" extensibility element.
	 */
	private ServiceDescriptor createServiceDescriptor(ObjectService s, String path)
	{	ServiceDescriptor sd = new ServiceDescriptor(s.getClassName(), null, null, null);
		sd.description = s.getDescription();
		sd.activation = s.getModeString();
		Element urnElement = new Element("urn");
		urnElement.setText(path);
		sd.addExtensibilityElement(urnElement);
		return sd;
	}

	public String getWebInfPathRoot()
	{	return appPath + "WEB-INF" + File.separator;
	}

	public String getServicePathRoot()
	{	return getWebInfPathRoot() + "services" + File.separator;
	}

	/**
	 * Convert "/" and "\" in a path to the platform separator;
     * remove a leading separator; convert the name found after the
     * last separator to a valid filename
     */
	private static String normalizePath(String servicePath)
	{	servicePath = servicePath.replace('/', File.separatorChar).replace('\\', File.separatorChar);
		String search = servicePath;
		String tail = Strings.tail(servicePath, File.separatorChar);
		// With no separator the tail equals the whole path, so beforeName is empty; "calc" becomes
		// separator plus toFilename("calc"), and the leading separator is then stripped.
		String beforeName = (!tail.equals(search) ? Strings.head(search, File.separatorChar) : "");
		servicePath = beforeName + File.separatorChar + Strings.toFilename(tail);
		// Only one leading separator is removed.
		if( servicePath.startsWith(File.separator) )
			servicePath = servicePath.substring(1);

		return servicePath;
	}

	private File resolveUnder(String basePath, String relativePath)
		throws DeploymentException
	{	File base = new File(basePath);
		File file = new File(base, relativePath);
		try
		{	if( !file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator) )
				throw new DeploymentException(appName + ": invalid path " + relativePath);
		}
		catch( IOException ie )
		{	logAndRethrow(appName + ": unable to resolve path " + relativePath, ie);
		}
		return file;
	}

	/**
	 * Always throws; the message includes the cause's toString, but the cause is not attached.
	 */
	private static void logAndRethrow(String msg, Exception e)
		throws DeploymentException
	{	if( Log.isLogging(ERROR_EVENT) )
			Log.log(ERROR_EVENT, msg, e);
		throw new DeploymentException(msg + " exception " + e.toString());
	}

	private Vector extractFromZip(ZipInputStream zip)
		throws FileNotFoundException, IOException
	{	ZipEntry entry = null;
		Vector filenames = new Vector(50, 20);
		// Used only to convert lastModified back to milliseconds, so the comparison below is in
		// epoch milliseconds whatever the zone.
		Calendar fileTime = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		while( ((entry = zip.getNextEntry()) != null) )
		{	String zipName = entry.getName();
			// skip entries that would be written outside the application path
			if( !new File(appPath, zipName).getCanonicalPath().startsWith(new File(appPath).getCanonicalPath() + File.separator) )
				continue;
			// zip entry names always use '/' as separator
			int slash = zipName.lastIndexOf('/');
			// "WEB-INF/lib/a.jar" splits into directory "WEB-INF/lib" and file "a.jar";
			// "index.html" has no slash, giving directory "" and file "index.html".
			String dirName = slash < 0 ? "" : zipName.substring(0, slash);
			String fileName = zipName.substring(slash+1);
			File dir = new File(appPath, dirName);
			if( !dir.exists() )
				dir.mkdirs();
			File newFile = new File(dir, fileName);
			// Every kept entry is recorded even if it is not rewritten, so deleteMissingFiles
			// keeps the file.
			filenames.addElement(newFile.getAbsolutePath());
			fileTime.setTime(new Date(newFile.lastModified()));
			// Writes when the file is missing, or when it exists but is older than the entry's
			// time.
			if (( newFile.exists() && fileTime.getTime().getTime() < entry.getTime()) || !newFile.exists())
			{	if (Log.isLogging(DEPLOY_EVENT))
					if (newFile.exists())
						Log.log(DEPLOY_EVENT, appName + ": updating file - " + entry.getName());
					else
						Log.log(DEPLOY_EVENT, appName + ": creating new file - " + entry.getName());

				OutputStream out = new FileOutputStream(newFile);
				try
				{	Streams.copy(zip, out, -1, 10240);
				}
				finally
				{	out.close();
				}
				// Entries that were not written are left open; getNextEntry skips their remaining
				// data.
				zip.closeEntry();
			}
		}
		return filenames;
	}

	private void deleteMissingFiles(Vector fileNames)
	{	File files[] = FileUtil.listFiles(new File(appPath), true, null);
		for( int i=0; i<files.length; i++)
		{	if( files[i].isDirectory() ) continue;

			String fileName = files[i].getAbsolutePath();
			if( !fileNames.contains(fileName) )
			{	String relativePath = getRelativePath(appPath, fileName);
				if( Log.isLogging(DEPLOY_EVENT) )
					Log.log(DEPLOY_EVENT, appName + ": deleting file - " + relativePath);
				if( !files[i].delete() )
					if( Log.isLogging(DEPLOY_EVENT) )
						Log.log(DEPLOY_EVENT, appName + ": unable to delete file - " + relativePath);
			}
		}
	}

	/**
	 * Keeps the last character of basePath: base "/apps/demo/" and path "/apps/demo/a.txt" give
	 * "/a.txt"; a path outside the base is returned unchanged.
	 */
	public static String getRelativePath(String basePath, String path)
	{ if (path.startsWith(basePath))
			return path.substring(basePath.length() - 1);
		else
			return path;
	}

}
