/*
 * Value object describing a repository connection by name, type, prefix, server, port and
 * database, plus a recent flag. Equality and hashing both use the first six fields, and the hash
 * is cached until the name changes.
 */
package com.privovia.repository.core;

public class XMLRepository
{
  private String name;
  private String reposType;
  private String prefix;
  private String server;
  private int portNum;
  private String database;
  private boolean recent;
  /**
   * Cached hash, valid only while computedHashCode is true.
   */
  private int hashCode;
  private boolean computedHashCode = false;

  public XMLRepository(String name,String reposType,String prefix,String server,
                       int portNum,String database,boolean recent)
  {
    this.name = name;
    this.reposType = reposType;
    this.prefix = prefix;
    this.server = server;
    this.portNum = portNum;
    this.database = database;
    this.recent = recent;
  }

  public void setName(String name)
  {
    this.name = name;
    // Name is the only settable field that feeds the hash, so clearing the flag makes hashCode
    // rebuild it.
    computedHashCode = false;
  }

  public String getName()
  {
    return name;
  }

  public String getReposType()
  {
    return reposType;
  }

  public String getPrefix()
  {
    return prefix;
  }

  public String getServer()
  {
    return server;
  }

  public int getPortNum()
  {
    return portNum;
  }

  public String getDatabase()
  {
    return database;
  }

  public boolean isRecent()
  {
    return recent;
  }

  /**
   * Compares field by field but ignores recent, so two entries that differ only in that flag are
   * equal.
   */
  public boolean equals(Object o)
  {
    if (!(o instanceof XMLRepository))
      return false;

    if (name.equals(((XMLRepository)o).getName()) && 
        reposType.equals(((XMLRepository)o).getReposType()) &&
        prefix.equals(((XMLRepository)o).getPrefix()) &&
        server.equals(((XMLRepository)o).getServer()) &&
        portNum == ((XMLRepository)o).getPortNum() &&
        database.equals(((XMLRepository)o).getDatabase()))
    {
      return true;
    }

    return false;
  }

  public int hashCode()
  {
    if (!computedHashCode)
    {
      // Fields are joined with no separator, so name "ab" with type "c" hashes the same as name
      // "a" with type "bc". equals still tells them apart.
      StringBuffer buf = new StringBuffer(name);
      buf.append(reposType);
      buf.append(prefix);
      buf.append(server);
      buf.append(Integer.toString(portNum));
      buf.append(database);
      hashCode = buf.toString().hashCode();
      computedHashCode = true;
    }

    return hashCode;
  }
}
