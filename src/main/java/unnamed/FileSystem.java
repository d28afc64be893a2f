package unnamed;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class FileSystem
{

    private String appFolder;
    private String rootPath;
    /**
     * Defaults to false, so file access stays blocked until it is switched on.
     */
    private boolean accessEnabled;

    public FileSystem()
    {
    }
    
    /**
     * Defaults to "veltatra/". It needs a trailing "/" because it sits between the root and relative
     * paths.
     */
    public final String getAppFolder()
    {
        if( appFolder == null )
            this.appFolder = "veltatra/";

        return appFolder;
    }

    public final long getTotalSize() throws ExchangeException
    {
        try
        {
            // Uses the field, not getRoot, so no root is chosen here.
            String url = "file:///" + rootPath;
            FileConnection fc = (FileConnection) Connector.open(url, Connector.READ);
            try
            {
                return fc.totalSize();
            }
            finally
            {
                // The finally block closes the connection whether totalSize returns or throws.
                fc.close();
            }
        }
        catch(Exception e)
        {
            // Every failure, including the open call itself, keeps only its message; the original
            // exception type and stack trace are dropped.
            throw new ExchangeException(e.getMessage());
        }
    }

    public final long getCacheSize() throws ExchangeException
    {
        try
        {
            // An empty relative path opens the app folder itself, and the call throws when access
            // is disabled.
            Directory dir = this.openDirectory("");
            dir.open(100001);
            long size = dir.getDirectorySize(true);
            dir.close();

            return size;
        }
        catch (Exception e)
        {
            throw new ExchangeException(e.getMessage());
        }
    }

    public final FileEntry openFile(String path) throws ExchangeException
    {
        if( !accessEnabled  )
        {
            throw new ExchangeException("File system access disabled.");
        }

        path = path.replace('\\', '/');
        return new FileEntry("file:///" + getBasePath() + path);
    }

    public final Directory openDirectory(String path) throws ExchangeException
    {
        if (!accessEnabled)
        {
            throw new ExchangeException("File system access disabled.");
        }

        path = path.replace('\\', '/');
        return new Directory("file:///" + getBasePath() + path);
    }
    
    public final long getAvailableSize() throws ExchangeException
    {
        try
        {
            // Reads the field directly, as getTotalSize does.
            String url = "file:///" + rootPath;
            FileConnection fc = (FileConnection) Connector.open(url, Connector.READ);
            try
            {
                return fc.availableSize();
            }
            finally
            {
                fc.close();
            }
        }
        catch (Exception e)
        {
            throw new ExchangeException(e.getMessage());
        }
    }

    /**
     * Chosen once and cached. It prefers "Memory card/", otherwise the first root, and falls back
     * to "C:/" when listing fails or lists none.
     */
    public final String getRoot()
    {
        if (rootPath == null)
        {
            try
            {
                // A listing failure lands in the catch block below and selects the fallback root.
                String[] roots = this.listRoots();
                int index = 0;
                // Only an exact match changes index, so without one the first root is used.
                // Because listRoots appends "/", a platform root reported as "Memory card" matches
                // too.
                for (int i = 0; i < roots.length; i++)
                {
                    if (roots[i].equals("Memory card/"))
                        index = i;
                }

                // With no roots listed the fallback root is taken, as when listing fails.
                this.rootPath = roots.length > 0 ? roots[index] : "C:/";
            }
            catch (ExchangeException e)
            {
                this.rootPath = "C:/";
            }
        }
        return rootPath;
    }

    public final String[] listRoots() throws ExchangeException
    {
        try
        {
            // The registry is enumerated twice: the first pass sizes the array and the second
            // fills it.
            Enumeration e = FileSystemRegistry.listRoots();
            int i = 0;

            while (e.hasMoreElements())
            {
                i++;
                e.nextElement();
            }

            String[] roots = new String[i];
            e = FileSystemRegistry.listRoots();
            i = 0;

            while (e.hasMoreElements())
            {
                roots[i] = e.nextElement().toString();
                // A root "E:\" becomes "E:/", and one reported as "E:" gains the slash below, so
                // getBasePath can append the folder directly.
                roots[i] = roots[i].replace('\\', '/');        // Adjust filenames

                if( !roots[i].endsWith("/") )
                {
                    roots[i] = roots[i] + "/";
                }

                i++;
            }

            return roots;
        }
        catch(Exception e)
        {
            throw new ExchangeException(e.getMessage());
        }
    }

    public final boolean isAccessEnabled()
    {
        return this.accessEnabled;
    }

    /**
     * Passing null brings back the default on the next getAppFolder call.
     */
    public final void setAppFolder( String folder )
    {
        this.appFolder = folder;
    }

    public final void setAccessEnabled( boolean enable )
    {
        this.accessEnabled = enable;
    }

    /**
     * A non-null value stops getRoot from choosing a root. It needs a trailing "/" so that the
     * folder joins correctly.
     */
    public final void setRootPath(String root)
    {
        this.rootPath = root;
    }

    /**
     * Calling getRoot here picks the root on first use. With root "E:/" and the default folder
     * this gives "E:/veltatra/".
     */
    public final String getBasePath()
    {
        return getRoot() + getAppFolder();
    }

    public final void initCache() throws ExchangeException
    {
        // With access disabled this returns quietly, whereas openDirectory would throw.
        if( accessEnabled )
        {
            // Opens the "cache/" directory below the base path, calls ensureDirectory on it, then
            // closes it.
            Directory dir = this.openDirectory( "cache/" );
            dir.open( 100002 );
            dir.ensureDirectory();
            dir.close();
        }
    }
}
