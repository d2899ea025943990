// Stand-in for the drone's FTP album (the real drone serves its SD card on port 8021): Apache
// FtpServer on 127.0.0.1, user "ftp" with an empty password, home folder with picture/ and video/
// holding the files the run puts there.
package drone.standin;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The constructor creates the picture and video folders at once, so files can be dropped in before
 * start() runs; start() then registers one user with write permission whose home is the album
 * root, and stop() does nothing until start() has set the server.
 */
public class DroneFtpServer {

    public static final int PORT = 8021;

    private final File root;
    private FtpServer server;

    /** root holds the drone's album: root/picture and root/video (made if missing). */
    public DroneFtpServer(File root) {
        this.root = root;
        new File(root, "picture").mkdirs();
        new File(root, "video").mkdirs();
    }

    public File getPictureDir() {
        return new File(root, "picture");
    }

    public File getVideoDir() {
        return new File(root, "video");
    }

    public void start() throws FtpException {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(PORT);
        DataConnectionConfigurationFactory dataFactory = new DataConnectionConfigurationFactory();
        dataFactory.setPassiveAddress("127.0.0.1");
        listenerFactory.setDataConnectionConfiguration(dataFactory.createDataConnectionConfiguration());
        serverFactory.addListener("default", listenerFactory.createListener());

        PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
        userManagerFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        serverFactory.setUserManager(userManagerFactory.createUserManager());
        BaseUser user = new BaseUser();
        user.setName("ftp");
        user.setPassword("");
        user.setHomeDirectory(root.getAbsolutePath());
        List<Authority> authorities = new ArrayList<>();
        authorities.add(new WritePermission());
        user.setAuthorities(authorities);
        serverFactory.getUserManager().save(user);

        server = serverFactory.createServer();
        server.start();
        System.out.println("drone stand-in: FTP album on 127.0.0.1:" + PORT + " from " + root);
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Serves the given folder until the process ends. */
    public static void main(String[] args) throws Exception {
        new DroneFtpServer(new File(args.length > 0 ? args[0] : "target/drone-album")).start();
    }
}
