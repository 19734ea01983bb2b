/*
 * Parses one SELECT statement into a map from each table named after FROM to the columns selected
 * through that table's alias (or its name when it has none), each column mapped to its AS alias or
 * null. The statement is first reduced to single spaces and upper case. The table list is then cut
 * from FROM up to WHERE (or to the end) and split on commas and JOIN. Every select item is checked
 * against each table's qualifier.
 */
package net.torlevo.idev.ezui.utils;

import java.util.HashMap;
import java.util.Map;

public class SplitSql {
    public static Map<String, Map> findDb(String sql){
        //处理特殊字符串--换行、制表符和多个空格转化为一个空格
        sql = sql.replaceAll("\\s+"," ").trim();
        sql=sql.toUpperCase();
        //建立返回值map
        Map<String,Map> map=new HashMap<>();
        /*首先找截取FROM和WHERE之间的子串，再次进行截取*/
        //关键字按整词（前后为空格）查找，不匹配FROM_DATE、PERSON这类名称中的字母
        int from=sql.indexOf(" FROM ");
        // 6 is the length of " FROM ", so fromAdd is the index where the table list begins.
        int fromAdd=from+6;
        //有where情况下
        if(sql.indexOf(" WHERE ")>0) {
            int where = sql.indexOf(" WHERE ");
            String tablePart = sql.substring(fromAdd, where);
            /*下一步，截取两端的英文字符串分别再次截取，分割出数据库和表名*/
            String[] tables = tablePart.split(" ?, ?| JOIN ");
            for (int i = 0; i < tables.length; i++) {
                String[] tableAndAlias = tables[i].split(" ON ")[0].split(" ");
                Map<String, String> columns = new HashMap<>();
                //SELECT与FROM之间的各列
                String selectPart = sql.substring(7, from).replace(" AS ", " ");
                String[] selectColumns = selectPart.split(" ?, ?");
                for (int j = 0; j < selectColumns.length; j++) {
                    //表没有别名时以表名限定列
                    if (tableAndAlias[tableAndAlias.length > 1 ? 1 : 0].equals(selectColumns[j].split(" ")[0].split("\\.")[0])) {
                        if (selectColumns[j].contains(" ")) {
                            String column=selectColumns[j].split(" ")[0].split("\\.")[1];
                            String alias=selectColumns[j].split(" ")[1];
                            columns.put(column,alias);
                            // A table enters the result only when at least one select item matches
                            // its qualifier, so tables with no qualified columns are absent.
                            map.put(tableAndAlias[0], columns);
                        }else{
                            String column=selectColumns[j].split(" ")[0].split("\\.")[1];
                            columns.put(column,null);
                            map.put(tableAndAlias[0], columns);
                        }

                    }
                }
            }
        }else{
            // Example: SELECT a.id AS x, b.name FROM t1 a JOIN t2 b ON a.k=b.k yields {T1={ID=X},
            // T2={NAME=null}}.
            String tablePart=sql.substring(fromAdd);
            //分割from后sql字符串
            String [] tables=tablePart.split(" ?, ?| JOIN ");
            for(int i=0;i<tables.length;i++){
                tables[i]=tables[i].trim();
                tables[i]=tables[i].split(" ON ")[0];
                String[] tableAndAlias= tables[i].split(" ");
                Map<String,String> columns=new HashMap<>();
                //SELECT与FROM之间的各列
                String selectPart=sql.substring(7,from).replace(" AS "," ");
                String [] selectColumns=selectPart.split(" ?, ?");
                for(int j=0;j<selectColumns.length;j++){
                    if(tableAndAlias[tableAndAlias.length>1?1:0].equals(selectColumns[j].split(" ")[0].split("\\.")[0])){
                        if(selectColumns[j].contains(" ")){
                            String column=selectColumns[j].split(" ")[0].split("\\.")[1];
                            String alias=selectColumns[j].split(" ")[1];
                            columns.put(column,alias);
                            map.put(tableAndAlias[0],columns);
                        }else{
                            String column=selectColumns[j].split(" ")[0].split("\\.")[1];
                            columns.put(column,null);
                            map.put(tableAndAlias[0],columns);
                        }

                    }
                }
            }
        }



        return map;
    }
}
