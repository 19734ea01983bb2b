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
        int fromAdd=from+6;
        //有where情况下
        if(sql.indexOf(" WHERE ")>0) {
            int where = sql.indexOf(" WHERE ");
            int whereD = where;
            String sqlNew = sql.substring(fromAdd, whereD);
            /*下一步，截取两端的英文字符串分别再次截取，分割出数据库和表名*/
            String[] sqlArr = sqlNew.split(" ?, ?| JOIN ");
            for (int i = 0; i < sqlArr.length; i++) {
                String[] sqlArr2 = sqlArr[i].split(" ON ")[0].split(" ");
                Map<String, String> map2 = new HashMap<>();
                //初始原始数据库和表对应关系中第二个字符串str
                String str1 = sql.substring(0, from + 1);
                String str2 = str1.substring(0, str1.length() - 1);
                String str3 = str2.substring(7).replace(" AS ", " ");
                String[] s3 = str3.split(" ?, ?");
                for (int j = 0; j < s3.length; j++) {
                    //表没有别名时以表名限定列
                    if (sqlArr2[sqlArr2.length > 1 ? 1 : 0].equals(s3[j].split(" ")[0].split("\\.")[0])) {
                        if (s3[j].contains(" ")) {
                            String s2=s3[j].split(" ")[0].split("\\.")[1];
                            String s1=s3[j].split(" ")[1];
                            map2.put(s2,s1);
                            map.put(sqlArr2[0], map2);
                        }else{
                            String s2=s3[j].split(" ")[0].split("\\.")[1];
                            map2.put(s2,null);
                            map.put(sqlArr2[0], map2);
                        }

                    }
                }
            }
        }else{
            String sql2=sql.substring(fromAdd);
            //分割from后sql字符串
            String [] sqlArr=sql2.split(" ?, ?| JOIN ");
            for(int i=0;i<sqlArr.length;i++){
                sqlArr[i]=sqlArr[i].trim();
                sqlArr[i]=sqlArr[i].split(" ON ")[0];
                String[] sqlArr2= sqlArr[i].split(" ");
                Map<String,String> map2=new HashMap<>();
                //初始原始数据库和表对应关系中第二个字符串str
                String str1=sql.substring(0,from+1);
                String str2=str1.substring(0,str1.length()-1);
                String str3=str2.substring(7).replace(" AS "," ");
                String [] s3=str3.split(" ?, ?");
                for(int j=0;j<s3.length;j++){
                    if(sqlArr2[sqlArr2.length>1?1:0].equals(s3[j].split(" ")[0].split("\\.")[0])){
                        if(s3[j].contains(" ")){
                            String s2=s3[j].split(" ")[0].split("\\.")[1];
                            String s1=s3[j].split(" ")[1];
                            map2.put(s2,s1);
                            map.put(sqlArr2[0],map2);
                        }else{
                            String s2=s3[j].split(" ")[0].split("\\.")[1];
                            map2.put(s2,null);
                            map.put(sqlArr2[0],map2);
                        }

                    }
                }
            }
        }



        return map;
    }
}
