package com.sap.sdb.tools.jrs.example;

import com.sap.sdb.tools.jrs.api.IJrsCollection;
import com.sap.sdb.tools.jrs.api.IJrsFile;
import com.sap.sdb.tools.jrs.api.IJrsRepository;
import com.sap.sdb.tools.jrs.api.JrsRepositoryFactory;
import com.sap.sdb.tools.util.io.IOUtils;

import java.io.ByteArrayInputStream;

/**
 * Mounts a WebDAV server and a local folder, writes a file into the folder and copies it to the
 * server.
 * <p>
 * Usage: JrsExample &lt;WebDAV URL, e.g. http://localhost:8080&gt; &lt;local folder&gt; [user password]
 */
public class JrsExample
{
    public static void main(String[] args) throws Exception
    {
        IJrsRepository repository = JrsRepositoryFactory.getInstance();
        repository.mountLocalFolder("local", args[1]);
        repository.mountHttpWdvContainer(args[0], "server", args.length > 3 ? args[2] : "", args.length > 3 ? args[3] : "");

        IJrsCollection folder = repository.getCollectionHandle("local", "/");
        IJrsFile file = folder.createFile("hello.txt", "text/plain", new ByteArrayInputStream("Hello from JRS".getBytes("UTF-8")), null);
        IJrsFile copy = repository.getFileHandle("server", "/hello.txt");
        file.copy(copy, true, "infinity", null);
        System.out.println("server:/hello.txt = " + new String(IOUtils.readContentAsBytes(copy.readFile()), "UTF-8"));
        repository.unmountAllDocContainer();
    }
}
