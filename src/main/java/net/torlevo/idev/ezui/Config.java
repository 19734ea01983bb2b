/*
 * Keeps one shared set of configurable names used when building audit data and SQL: property names
 * for the account and timestamp of inserts and updates, a group name, a boolean flag, and the
 * matching SQL column names. Each value starts with a default and can be replaced through its
 * setter. The single instance is created lazily by a nested holder class, so every caller of
 * getInstance reads and changes the same values.
 */
package net.torlevo.idev.ezui;

/**
 * Config is a singleton class holding the framework configuration.
 */
public class Config {

    /**
     * Private so that only ConfigHolder can create the instance.
     */
    private Config() {
    }

    /**
     * The first call loads ConfigHolder, and the JVM runs its static initializer exactly once, so
     * every call returns the same object without explicit locking.
     */
    public static Config getInstance() {
        return ConfigHolder.INSTANCE;
    }

    private static class ConfigHolder {

        private static final Config INSTANCE = new Config();
    }

    //the following properties are used in db insert and update operations.
    private String updAccount = "updAccount";
    /**
     * Defaults are camel-case names, while the SQL column defaults below are upper-case with
     * underscores.
     */
    private String updTs = "updTimestamp";
    private String insAccount = "insAccount";
    private String insTs = "insTimestamp";
    private String group = "groups";
    
    /**
     * Defaults to true until setIsWbPrivilege changes it.
     */
    private boolean isWbPrivilege=true;

    //the following properties are column names used in generating SQL, by default
    //UPD_ACCOUNT, UPD_TIMESTAMP, INS_ACCOUNT and INS_TIMESTAMP.
    private String sqlUpdAccount = "UPD_ACCOUNT";
    /**
     * Column-name counterparts of the property names above. A setter call changes the value for
     * every later user of the shared instance.
     */
    public String sqlUpdTs = "UPD_TIMESTAMP";
    public String sqlInsAccount = "INS_ACCOUNT";
    public String sqlInsTs = "INS_TIMESTAMP";

    public String getUpdAccount() {
        return updAccount;
    }

    public void setUpdAccount(String updAccount) {
        this.updAccount = updAccount;
    }

    public String getUpdTs() {
        return updTs;
    }

    public void setUpdTs(String updTs) {
        this.updTs = updTs;
    }

    public String getInsAccount() {
        return insAccount;
    }

    public void setInsAccount(String insAccount) {
        this.insAccount = insAccount;
    }

    public String getInsTs() {
        return insTs;
    }

    public void setInsTs(String insTs) {
        this.insTs = insTs;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public boolean isIsWbPrivilege() {
        return isWbPrivilege;
    }

    public void setIsWbPrivilege(boolean isWbPrivilege) {
        this.isWbPrivilege = isWbPrivilege;
    }

	public String getSqlUpdAccount() {
		return sqlUpdAccount;
	}

	public void setSqlUpdAccount(String sqlUpdAccount) {
		this.sqlUpdAccount = sqlUpdAccount;
	}

	public String getSqlUpdTs() {
		return sqlUpdTs;
	}

	public void setSqlUpdTs(String sqlUpdTs) {
		this.sqlUpdTs = sqlUpdTs;
	}

	public String getSqlInsAccount() {
		return sqlInsAccount;
	}

	public void setSqlInsAccount(String sqlInsAccount) {
		this.sqlInsAccount = sqlInsAccount;
	}

	public String getSqlInsTs() {
		return sqlInsTs;
	}

	public void setSqlInsTs(String sqlInsTs) {
		this.sqlInsTs = sqlInsTs;
	}
    
    
}
