/*
 * Abstract store mapping a table name to an integer version, which can be checked, set and read.
 */
package me.syvoro.networkcore.datasource;

public abstract class ATableVersionDataSource {

    public abstract boolean hasVersion(String tableName);

    public abstract boolean setVersion(String tableName, int version);

    public abstract int getVersion(String tableName);

}
