/*
 * Reads the column names, column Java types and primary key columns of one table through the JDBC
 * connection unwrapped from a JPA EntityManager. Each public method places its metadata access
 * between beginTran and commitTran, which delegate to JpaUtil. Column information comes from the
 * empty query built by getStatement, so no table rows are read.
 */
package net.torlevo.idev.ezui.utils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

/**
 * 获取特定表信息。
 */

public class TableColumnFinder
{

	private EntityManager entityManager;

	private String tableName;

	public TableColumnFinder(String tableName, EntityManager entityManager) throws Exception {
		this.tableName = tableName;
		this.entityManager = entityManager;
	}

	/**
	 * 枚举所有列以及类型
	 *
	 * @return Map 结果： key 列名， value 列的类型.
	 * @throws Exception
	 */
	public Map<String, Class<?>> enumColums() throws Exception

	{
		Map<String, Class<?>> result = new HashMap<String, Class<?>>();

		beginTran();

		Statement stm = getStatement( );
		// The query returns no rows, but its ResultSetMetaData still describes every column.
		ResultSetMetaData metaData = stm.getResultSet( ).getMetaData( );

		int numCol = metaData.getColumnCount( );

		for (int i = 1; i <= numCol; i++)
		{
			String colName = metaData.getColumnName(i);
			String className = metaData.getColumnClassName( i );

			// JDBC column indices start at 1; a repeated column name keeps the class of its last
			// occurrence.
			result.put( colName,   Class.forName(className) );
		}

		stm.close( );

		commitTran( );

		return result;
	}

	/**
	 * 判断是否含有指定字段。
	 *
	 * @param columnName 字段名
	 * @return true 为存在 false 为不存在。
	 * @throws Exception
	 */
	public boolean hasColumn(String columnName) throws Exception
	{
		boolean result = false;

		// A null name returns false without opening a transaction.
		if (columnName==null)
			return result;

		beginTran( );

		Statement stm = getStatement( );
		ResultSetMetaData metaData = stm.getResultSet( ).getMetaData( );

		int numCol = metaData.getColumnCount( );

		for (int i = 1; i <= numCol; i++)
		{
			String colName = metaData.getColumnName(i);

			// The comparison is exact and case sensitive against the names the driver reports.
			if ( columnName.equals( colName ) )
			{
				result = true;
				break;
			}
		}



		stm.close( );

		commitTran( );

		return result;
	}

	/**
	 * 获得主键ID名称（适应复合主键）
	 *
	 * @return 主键ID名称列表
	 * @throws Exception
	 */
	public List<String> getPkColumns() throws Exception
	{
		List<String> pkColumns = new ArrayList<String>( );

		beginTran( );

		Connection connection = entityManager.unwrap( Connection.class );

		DatabaseMetaData dbMeta = connection.getMetaData( );

		// The table name is upper-cased for the lookup; column 4 of a getPrimaryKeys row is
		// COLUMN_NAME.
		ResultSet pkRSet = dbMeta.getPrimaryKeys( null, null, tableName.toUpperCase( ) );

		while ( pkRSet.next( ) )
		{
			pkColumns.add( "" + pkRSet.getObject(4) );
		}
		pkRSet.close( );

        commitTran( );

		//如果主键为空，寻找Id字段作为主键。
		if (pkColumns.isEmpty() && hasColumn("ID") ) {
			pkColumns.add("ID");
		}

		return pkColumns;
	}

	protected Statement getStatement() throws Exception {

		Connection con = entityManager.unwrap(Connection.class);

		Statement stm = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

		// The condition 1 = 0 is always false, so the statement yields column metadata only.
		stm.execute("select * from " + tableName + " where 1 = 0");

		return stm;
	}

	protected void beginTran() {
		JpaUtil.beginTransaction( entityManager);
	}

	protected void commitTran(){
		JpaUtil.commitTransaction( entityManager);
	}
}
