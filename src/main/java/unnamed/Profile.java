package unnamed;

/**
 * The login of a user at the Exchange server for mail and addresses: the mail address, the logon
 * password of the program, and the Exchange server, domain, login and password (ini keys
 * exchangeserver, exchangedomain, exchangelogin, exchangepassword).
 */
public final class Profile {

    public String mail;

    public String logonPassword;

    public String server;

    public String domain;

    public String login;

    public String password;

    public Profile(String mail, String logonPassword, String server, String domain, String login, String password) {
        this.mail = mail;
        this.logonPassword = logonPassword;
        this.server = server;
        this.domain = domain;
        this.login = login;
        this.password = password;
    }
}
