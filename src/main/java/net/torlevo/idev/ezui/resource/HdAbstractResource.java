/*
 * Provides a base for REST resources that turn request parameters into query, export and
 * persistence calls on one facade, which is held in a final field for the object's life. Two
 * constructors look the facade up through HdFacadeFactory from an ejb prefix and class and pass
 * false to setResourceLocal; the other two take a facade already built and pass true. Query
 * methods fill an HdEzuiQueryParams, parse an optional HdConditions JSON string with
 * HdObjectMapper, call facade.ezuiFind or the native-query methods, and wrap the result in a
 * Response. Failures mostly come back as an HdMessageCode JSON body with HTTP 200 rather than as
 * an error status. The isLog, userId and userName values given at construction feed doLog and the
 * operator stamping of the native save methods.
 */
package net.torlevo.idev.ezui.resource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import net.torlevo.idev.ezui.Config;
import net.torlevo.idev.ezui.HdEzuiDatagridData;
import net.torlevo.idev.ezui.HdEzuiExportFile;
import net.torlevo.idev.ezui.HdEzuiQueryParams;
import net.torlevo.idev.ezui.HdEzuiSaveDatagridData;
import net.torlevo.idev.ezui.criterialquery.HdConditions;
import net.torlevo.idev.ezui.criterialquery.HdExportExcel;
import net.torlevo.idev.ezui.entity.AuthLog;
import net.torlevo.idev.ezui.entity.HdColumnInfo;
import net.torlevo.idev.ezui.facade.HdAbstractFacade;
import net.torlevo.idev.ezui.facade.HdFacadeFactory;
import net.torlevo.idev.ezui.utils.HdObjectMapper;
import net.torlevo.idev.ezui.utils.HdUtils;
import net.torlevo.idev.ezui.utils.SplitSql;
import net.torlevo.idev.hdmessagecode.HdMessageCode;
import net.torlevo.idev.hdmessagecode.HdMessageFactory;
import net.torlevo.idev.highcharts.HdHighchartsData;

/**
 * <b>REST API抽象类</b> REST
 * API的编写，大体上就是使用Response返回对应的实体数据即可，例如使用以下代码完成REST API请求参数和实体属性的封装
 * <pre>
 *  下面的方法可以接受请求地址中包含openId和orderId两个参数的get请求，
 * 例如访问地址为 http://ip:port/contextPath/servletPath/idev/order/orderList
 * 并携带了openId=1234和orderId=200900030900088两个参数的get请求，那么，后台接受到该请求后能自动使用请求参数制作我们所需要的实体对象
 * <code>
 * &#064;Path("order")
 * public class HdOrderResourceImpl extends HdAbstractResource&lt;IdevEntityFacade&gt; implements IdevOrderResource {
 * 
 *     &#064;Override
 *     public Response orderList(@QueryParam("openId") String openId, @QueryParam("orderId") String orderId) {
 * 	
 *         IdevEntityFacade idevEntityFacade = getFacade();
 *         
 *         IdevOrder order = new IdevOrder();
 *         order.setOpenId(openId);
 *         order.setOrderId(orderId);
 * 
 *         List&lt;FThrOutsideOrderEntity&gt; list = idevEntityFacade.findByShyb(orderNo);
 *         PageBean pb = new PageBean();
 *         pb.setList(list);
 * 	
 *         return Response.ok(list, "application/json;charset=UTF-8").build();
 *     }
 * }
 * </code>
 * </pre>
 * <b>注意:</b>实现该接口的子类永远都不能使用net.sf.json包的相关方法，否则会报各种意想不到的错误
 * 
 * @param <FACADE> 输入一个Facade对象，方便实现该接口的类使用Facade来操作实体
 */
public abstract class HdAbstractResource<FACADE extends HdAbstractFacade> {

    /**
     * 请求对象，当进行服务认证时，会自动注入请求对象，我们可以从该请求对象中获取一些信息
     */
    @Context
    HttpServletRequest request;

    /**
     * 当前类Facade的类型
     */
    private Class<FACADE> facadeClass = null;

    /**
     * 当前类在{@link #HdAbstractResource}构造函数中，创建Facade对象
     */
    private final FACADE facade;

    /**
     * 是否记录访问请求日志
     */
    private boolean isLog;
    /**
     * 操作人标识
     */
    private String userId;
    /**
     * 操作人名称
     */
    private String userName;

    /**
     * Only doLog reads userId, copying it into the AuthLog when it is non-null, so setting it
     * after construction affects every later doLog call.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * userName, not userId, is the operator value that setUpdateNamAndTim and saveNativeSingleData
     * write into rows.
     */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 创建当前对象的构造函数，构造函数的第二个参数是我们创建当前类所必须的参数，即Facade的类型，根据Facade的类型和前缀获取远程的Facade对象
     * 
     * @param ejbUri Facade所在的ejb前缀，该参数一般在编写Restful API时，开发者创建时即已经确定
     * @param facadeClass Facade的类型，即Restful API调用的方法需要操作实体对象对应的Facade对象，在调用
     * {@link #getFacade}时，其返回该参数类型相对应类型的Facade对象
     */
    public HdAbstractResource(String ejbUri, Class<FACADE> facadeClass) {
        // facadeClass must be assigned before the lookup on the next line, which reads
        // this.facadeClass; only the two ejbUri constructors set it, and the facade-taking
        // constructors leave it null.
        this.facadeClass = facadeClass;
        // The facade field is final, so each constructor assigns it exactly once; if the factory
        // returned null, the setResourceLocal call below would throw NullPointerException and
        // construction would fail.
        this.facade = HdFacadeFactory.getFacade(ejbUri, this.facadeClass);
        // false marks a facade obtained by ejb prefix through the factory; the constructors that
        // receive a ready facade pass true instead.
        this.facade.setResourceLocal(false);
    }

    /**
	 *
	 * @param ejbUri ejb名称
	 * @param facadeClass facade
	 * @param isLog 是否写日志
	 * @param userId 用户id
	 * @param userName 用户名称
     */
    public HdAbstractResource(String ejbUri, Class<FACADE> facadeClass, boolean isLog, String userId, String userName) {
        // Same lookup steps as the two-argument constructor, followed by the logging and operator
        // settings.
        this.facadeClass = facadeClass;
        this.facade = HdFacadeFactory.getFacade(ejbUri, this.facadeClass);
        this.facade.setResourceLocal(false);

        // In the two-argument constructors isLog keeps its default false, so doLog builds an
        // AuthLog only when true is passed here or in the four-argument facade constructor.
        this.isLog = isLog;
        this.userId = userId;
        this.userName = userName;
    }

    /**
     * 创建当前对象的构造函数，构造函数的参数是我们创建当前类所必须的参数，即Facade的类型，当在不同项目间共享Hd5(100)框架代码，又需要有类似原来EJB时
     * SessionBean的使用方式时，需要用到该构造函数，如果使用该构造函数，则需要子类明确创建好从Ejb容器注入Facade后的对象
     *
     * @param facade 已由ejb容器注入好的Facade对象
     */
    public HdAbstractResource(FACADE facade) {//继承才能用facade
        // The caller supplies the facade, for example one injected by a container; facadeClass is
        // left null on this path.
        this.facade = facade;
        // true marks the facade as supplied directly, in contrast to the false set by the lookup
        // constructors.
        this.facade.setResourceLocal(true);
    }

    /**
	 *
	 * @param facade 已由ejb容器注入好的Facade对象
     * @param isLog 是否记录日志
     */
    public HdAbstractResource(FACADE facade, boolean isLog, String userId, String userName) {
        this.facade = facade;
        this.facade.setResourceLocal(true);
        // These three values are stored exactly as in the ejbUri variant; a null userName is later
        // written as the operator by saveNativeSingleData.
        this.isLog = isLog;
        this.userId = userId;
        this.userName = userName;
    }

    /**
	 *
	 * @param request 请求request
	 * @param facade facade对象
     * @return 日志对象，未开启日志时为null
     */
    public AuthLog doLog(HttpServletRequest request, HdAbstractFacade facade) {
        // Returns null when logging is off; when it is on, the same AuthLog that is handed to the
        // facade is also returned, so the caller can add fields to it before the facade uses it.
        AuthLog authLog = null;
        //只有在ISLOG=true时进行日志记录
        if (isLog == true) {
            authLog = new AuthLog();
            authLog.setIp(request.getRemoteAddr());
            // The +1 skips the slash after the context path. Example: contextPath "/app", URI
            // "/app/idev/order/orderList" gives substring(5) = "idev/order/orderList", then
            // "idev:order:orderList". With an empty context path, "/a/b" becomes "a:b".
            authLog.setUrlId(request.getRequestURI().substring(request.getContextPath().length() + 1).replace("/", ":"));
            authLog.setBrowser(request.getHeader("User-Agent"));
            // When userId is null the AuthLog's user id is left unset, not set to an empty string.
            if (userId != null) {
                authLog.setUserId(userId);
            }
            // The log is attached to the facade passed as an argument, which need not be this
            // resource's own facade.
            facade.setAuthLog(authLog);
        } else {
            facade.setAuthLog(null);
        }

        return authLog;
    }

    /**
     * 数据查找，需要将下列参数转化为ezui数据源，其具体参数含义见ezui文档
     *
	 * @param tbEntityFacadeSimpleName 实体类名
	 * @param tbEntityFacadeName 实体facade类名
     * @param page 当前页
     * @param rows 每页行数
     * @param sort 排序列
     * @param order asc or desc
     * @param q 例如：f_name|f_num
     * @param queryColumns q所对应的表列名最好一一对应,如上为f_name和f_num
     * @param showColumns 该参数是当使用exportExcel时，该参数为需要导出的excel的列，如下格式：[&quot;f_num&quot;,&quot;f_name&quot;,&quot;f_date&quot;,&quot;f_remark&quot;]
     * @param hdConditions 该参数若传递，则表示Hd框架自定义查询接口，详细参数见{@link net.torlevo.idev.ezui.criterialquery.HdConditions}
     * 中的json串
     * @return 请求成功后，Response的实例
     */
    public Response find(String tbEntityFacadeSimpleName, String tbEntityFacadeName, Integer page, Integer rows, String sort, String order, String q, String queryColumns, String showColumns, String hdConditions) {
        // Unlike _find, this variant sets no groups, and when hdConditions is null or empty it
        // never calls setHdConditions, so params keeps whatever HdConditions HdEzuiQueryParams
        // starts with.
        HdEzuiQueryParams params = new HdEzuiQueryParams();
        params.setPage(page);
        params.setRows(rows);
        params.setSort(sort);
        params.setOrder(order);
        params.setQ(q);
        params.setQueryColumns(queryColumns);
        params.setShowColumns(showColumns);
        // Both null and the empty string skip parsing; only a non-empty string is handed to the
        // mapper.
        if (hdConditions != null && !"".equals(hdConditions)) {
            try {
                params.setHdConditions(HdObjectMapper.getInstance().readValue(hdConditions, HdConditions.class));
            } catch (IOException ex) {
                Logger.getLogger(HdAbstractResource.class.getName()).log(Level.SEVERE, null, ex);
                // A JSON parse failure is logged at SEVERE and answered with HTTP 200 and a
                // message code built from the exception; the facade is not queried.
                return Response.ok(HdMessageFactory.getInstance().getHdMessageCode(ex), "application/json").build();
            }
        }
        // The datagrid data is returned without an explicit media type, so the resource's declared
        // @Produces type decides the serialization.
        HdEzuiDatagridData data = facade.ezuiFind(params);
        return Response.ok(data).build();
    }

    /**
     * 数据查找，需要将下列参数转化为ezui数据源，其具体参数含义见ezui文档
     *
     * @param page 当前页
     * @param rows 每页行数
     * @param sort 排序列
     * @param order asc or desc
     * @param q 例如：f_name||f_num
     * @param queryColumns 该参数是为了搜索，例如上面q对应的值为f_num,f_name
     * @param showColumns 该参数是当使用exportExcel时，该参数为需要导出的excel的列，如下格式：[&quot;f_num&quot;,&quot;f_name&quot;,&quot;f_date&quot;,&quot;f_remark&quot;]
     * @param hdConditions
     * 该参数若传递，则表示Hd框架自定义查询接口，详细参数见{@link net.torlevo.idev.ezui.criterialquery.HdConditions}
     * 中的json串
     * @return 请求成功后，Response的实例
     * @deprecated
     */
    @Deprecated
    public Response find(Integer page, Integer rows, String sort, String order, String q, String queryColumns, String showColumns, String hdConditions) {
        // The JSON string goes in the hdConditionsJson slot; the bean and groups are null, so
        // _find parses the JSON or creates an empty HdConditions.
        return _find(page, rows, sort, order, q, queryColumns, showColumns, hdConditions, null, null);
    }

    /**
     * 该方法是对查询条件进行了扩展，该方法就是{@link #find}的重载，除查询条件以HdConditions对象传递而不是以JSON串传递之外，其他均一致
     *
     * @param page 当前页
     * @param rows 每页行数
     * @param sort 排序列
     * @param order asc or desc
     * @param q 例如：f_name||f_num
     * @param queryColumns 该参数是为了搜索，例如上面q对应的值为f_num,f_name
     * @param showColumns 该参数是当使用exportExcel时，该参数为需要导出的excel的列，如下格式：[&quot;f_num&quot;,&quot;f_name&quot;,&quot;f_date&quot;,&quot;f_remark&quot;]
     * @param hdConditions
     * 该参数若传递，则表示Hd框架自定义查询接口，详细参数见{@link net.torlevo.idev.ezui.criterialquery.HdConditions}
     * 中的java Bean对象
     * @return 请求成功后，Response的实例
     * @deprecated
     */
    @Deprecated
    public Response find(Integer page, Integer rows, String sort, String order, String q, String queryColumns, String showColumns, HdConditions hdConditions) {
        // The bean is passed directly; because it is non-null, _find uses it as is and never
        // consults the JSON slot or groups.
        return _find(page, rows, sort, order, q, queryColumns, showColumns, null, hdConditions, null);
    }

    /**
     * 该方法是对查询条件进行了扩展，该方法就是{@link #find}的重载，增加了一个【groups】参数
     *
     * @param page 当前页
     * @param rows 每页行数
     * @param sort 排序列
     * @param order asc or desc
     * @param q 例如：f_name||f_num
     * @param queryColumns 该参数是为了搜索，例如上面q对应的值为f_num,f_name
     * @param showColumns 该参数是当使用exportExcel时，该参数为需要导出的excel的列，如下格式：[&quot;f_num&quot;,&quot;f_name&quot;,&quot;f_date&quot;,&quot;f_remark&quot;]
     * @param hdConditions
     * 该参数若传递，则表示Hd框架自定义查询接口，详细参数见{@link net.torlevo.idev.ezui.criterialquery.HdConditions}
     * 中的json串
     * @param groups
     * 一次性设定参数Groups，可设置多个列名，以【,】分割
     * @return 请求成功后，Response的实例
     * @deprecated
     */
    @Deprecated
    public Response find(Integer page, Integer rows, String sort, String order, String q, String queryColumns, String showColumns, String hdConditions, String groups) {

        // Same as the JSON overload, except that groups is copied onto the resulting HdConditions.
        return _find(page, rows, sort, order, q, queryColumns, showColumns, hdConditions, null, groups);
    }

    /**
     * Precedence: a non-null HdConditions bean wins and is used unchanged; otherwise the JSON is
     * parsed, or a new HdConditions is created when the JSON is null or empty, and then groups is
     * applied. Example: bean null, JSON "", groups "f_a,f_b" gives a fresh HdConditions whose
     * groups is "f_a,f_b".
     */
    private Response _find(Integer page, Integer rows, String sort, String order, String q, String queryColumns, String showColumns, String hdConditionsJson, HdConditions hdConditions, String groups) {
        HdEzuiQueryParams params = new HdEzuiQueryParams();
        params.setPage(page);
        params.setRows(rows);
        params.setSort(sort);
        params.setOrder(order);
        params.setQ(q);
        params.setQueryColumns(queryColumns);
        params.setShowColumns(showColumns);
        // On this branch groups is not applied; callers that pass a bean must put any grouping
        // inside the bean themselves.
        if (hdConditions != null) {
            params.setHdConditions(hdConditions);
        } else {
            HdConditions wc = null;
            if (hdConditionsJson != null && !"".equals(hdConditionsJson)) {
                try {
                    wc = HdObjectMapper.getInstance().readValue(hdConditionsJson, HdConditions.class);
                } catch (IOException ex) {
                    Logger.getLogger(HdAbstractResource.class.getName()).log(Level.SEVERE, null, ex);
                    return Response.ok(HdMessageFactory.getInstance().getHdMessageCode(ex), "application/json").build();
                }
            } else {
                // Creating an empty HdConditions here ensures setGroups has a target even when no
                // JSON was sent; groups null is passed through as null.
                wc = new HdConditions();
            }
            //增加group by 列
            wc.setGroups(groups);
            params.setHdConditions(wc);
        }
        // Reached only when parsing succeeded or was skipped; a parse failure has already returned
        // above.
        HdEzuiDatagridData data = facade.ezuiFind(params);
        return Response.ok(data).build();
    }

    /**
     * 数据查找，需要将下列参数转化为ezui数据源，其具体参数含义见ezui文档，使用该方法时需注意，{@link HdEzuiQueryParams#hdConditions} 不能为空
     *
     * @param params HdEzuiQueryParams实体对象
     * @return 请求成功后，Response的实例
     */
    public Response find(HdEzuiQueryParams params) {
        // params goes to the facade unchanged; per the doc comment above, its hdConditions must
        // already be set.
        HdEzuiDatagridData data = facade.ezuiFind(params);
        return Response.ok(data).build();
    }

    /**
     * 数据导出，输入如[{"field":"f_num","title":"项目编号","width":120},{"field":"f_name","title":"项目名称","width":120}]
     * 这样的数据列，详见ezui框架的文档，序列化成hdExportExcel相应的hdExportExcel,导出当前的数据
     *
     * @param sort 排序列
     * @param order asc or desc
     * @param q 例如：f_name||f_num
     * @param queryColumns 该参数是为了搜索，例如上面q对应的值为f_num,f_name
     * @param showColumns 该参数是当使用exportExcel时，该参数为需要导出的excel的列，如下格式：[&quot;f_num&quot;,&quot;f_name&quot;,&quot;f_date&quot;,&quot;f_remark&quot;],导出当前的数据
     * @param hdConditions
     * 该参数若传递，则表示Hd框架自定义查询接口，详细参数见{@link net.torlevo.idev.ezui.criterialquery.HdConditions}
     * 中的json串
     * @param hdExportExcel 详见ezui文档
     * @return 请求成功后，Response的实例
     * @deprecated
     */
    @Deprecated
    public Response exportExcel(String sort, String order, String q, String queryColumns, String showColumns, String hdConditions, String hdExportExcel) {
        // Delegates with groups null, so the parsed HdConditions gets null groups.
        return _exportExcel(sort, order, q, queryColumns, showColumns, hdConditions, hdExportExcel, null);
    }

    /**
     * 与{@link #exportExcel(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     * } 的参数一致，带了groups列
     *
     * @deprecated
     */
    @Deprecated
    public Response exportExcel(String sort, String order, String q, String queryColumns, String showColumns, String hdConditions, String hdExportExcel, String groups) {
        // Identical to the seven-argument form except that groups is passed on to _exportExcel.
        return _exportExcel(sort, order, q, queryColumns, showColumns, hdConditions, hdExportExcel, groups);
    }

    /**
     * No page or rows are set, so params keeps its defaults for them, and the query runs with only
     * sort, order, the search terms and the parsed conditions.
     */
    private Response _exportExcel(String sort, String order, String q, String queryColumns, String showColumns, String hdConditions, String hdExportExcel, String groups) {
        HdEzuiQueryParams params = new HdEzuiQueryParams();
        params.setSort(sort);
        params.setOrder(order);
        params.setQ(q);
        params.setQueryColumns(queryColumns);
        params.setShowColumns(showColumns);
        // Everything happens only when hdConditions is non-empty; otherwise neither JSON is
        // parsed, no query runs, and the bare 200 at the end is returned.
        if (hdConditions != null && !"".equals(hdConditions)) {
            try {
                HdConditions wc = HdObjectMapper.getInstance().readValue(hdConditions, HdConditions.class);
                // groups is applied after parsing, so it replaces any groups value contained in
                // the JSON.
                wc.setGroups(groups);
                params.setHdConditions(wc);
                // The export settings are parsed after the conditions; a parse failure in either
                // string ends in the same catch and the same message-code response.
                HdExportExcel _hdExportExcel = HdObjectMapper.getInstance().readValue(hdExportExcel, HdExportExcel.class);
                HdEzuiDatagridData data = facade.ezuiFind(params);
                // Column titles, column names, the fetched rows and the file name go to
                // HdEzuiExportFile, which builds the Response returned to the client.
                return HdEzuiExportFile.exportExcelFile(_hdExportExcel.getColumnTitles(), _hdExportExcel.getColumnNames(), data.getRows(), _hdExportExcel.getExportFileName());

            } catch (IOException ex) {
                Logger.getLogger(HdAbstractResource.class.getName()).log(Level.SEVERE, null, ex);
                return Response.ok(HdMessageFactory.getInstance().getHdMessageCode(ex), "application/json").build();
            }
        }
        // An empty 200 response with no entity, returned when no conditions string was supplied.
        return Response.ok().build();
    }

    /**
     * 该方法是exportExcel的重载，且查询条件必须不能为空
     *
     * @param params 查询参数
     * @return 请求成功后，Response的实例
     */
    public Response exportExcel(HdEzuiQueryParams params) {
        // The export settings are read from params.getHdConditions().getHdExportExcel(); if either
        // is null, the call below throws NullPointerException after the query has already run.
        HdEzuiDatagridData data = facade.ezuiFind(params);
        return HdEzuiExportFile.exportExcelFile(params.getHdConditions().getHdExportExcel().getColumnTitles(),
                params.getHdConditions().getHdExportExcel().getColumnNames(), data.getRows(), params.getHdConditions().getHdExportExcel().getExportFileName());
    }

    /**
     * 数据导出，扩展导出，需要传入JSON串
     *
     * @param hdExportExcel 导出参数，详见ezui文档
     * @param data 组装后导出的数据，该数据必须组装成Ezui框架理解的EZUI数据，即DataProvider的格式，一般使用List&lt;Map&gt;实现
     * @return 请求成功后，Response的实例
     */
    @Deprecated
    public Response exportExcelEx(String hdExportExcel, HdEzuiDatagridData data) {
        // No query runs here; the caller supplies the rows already assembled, and only the export
        // settings JSON is parsed.
        try {
            HdExportExcel _hdExportExcel = HdObjectMapper.getInstance().readValue(hdExportExcel, HdExportExcel.class);
            // Only data.getRows() is exported; any total or other fields of the datagrid data are
            // not used.
            return HdEzuiExportFile.exportExcelFile(_hdExportExcel.getColumnTitles(), _hdExportExcel.getColumnNames(), data.getRows(), _hdExportExcel.getExportFileName());

        } catch (IOException ex) {
            Logger.getLogger(HdAbstractResource.class.getName()).log(Level.SEVERE, null, ex);
            return Response.ok(HdMessageFactory.getInstance().getHdMessageCode(ex), "application/json").build();
        }
    }

    /**
     * 该方法是{@link #exportExcelEx(java.lang.String, net.torlevo.idev.ezui.HdEzuiDatagridData)
     * } 的重载，仅仅是hdExportExcel参数的类型不同
     */
    public Response exportExcelEx(HdExportExcel hdExportExcel, HdEzuiDatagridData data) {
        // With the settings already an object, there is no parse step and no IOException branch; a
        // null argument throws NullPointerException instead of returning a message code.
        return HdEzuiExportFile.exportExcelFile(hdExportExcel.getColumnTitles(), hdExportExcel.getColumnNames(), data.getRows(), hdExportExcel.getExportFileName());
    }

    /**
     * 数据导出，扩展导出，需要传入JSON串
     *
     * @param hdExportExcel 导出参数，详见ezui文档
     * @param data 打算导出的数据，比如工资表数据、打卡数据等多个Sheet，该数据本质也是DataProvider，只是外层多了一层List，即列表外层的数据在页面上是作为tabs显示的，每个数据显示的一个页签
     * @return 请求成功后，Response的实例
     * @deprecated
     */
    @Deprecated
    public Response exportExcelExMutil(String hdExportExcel, List data) {
        // Parses the settings the same way as exportExcelEx, but exports a list whose elements are
        // separate sheets, as described above.
        try {
            HdExportExcel _hdExportExcel = HdObjectMapper.getInstance().readValue(hdExportExcel, HdExportExcel.class);
            // The whole list is passed, not a getRows() result, so it is the List overload of
            // exportExcelFile that handles the multi-sheet data.
            return HdEzuiExportFile.exportExcelFile(_hdExportExcel.getColumnTitles(), _hdExportExcel.getColumnNames(), data, _hdExportExcel.getExportFileName());

        } catch (IOException ex) {
            Logger.getLogger(HdAbstractResource.class.getName()).log(Level.SEVERE, null, ex);
            return Response.ok(HdMessageFactory.getInstance().getHdMessageCode(ex), "application/json").build();
        }
    }

    /**
     * 根据传递的sql字符串，动态生成全表名称及其字段
     *
     * @return 全表名称
     */
    public Map<String, Map> findDb(String sql) {
        // Delegates to SplitSql directly, while findAllList and the SQL generators below obtain
        // the same map from getFacade().findDb.
        return SplitSql.findDb(sql);
    }

    /**
     * 根据全表名获取表结构
     */
    public List findAllList(String sql) {
        // Each map key is a table name, and each value maps a column name to an alias or null.
        // Example: {"T_ORDER": {"F_NUM": "num", "F_NAME": null}} queries T_ORDER for [F_NUM,
        // F_NAME], then renames F_NUM's info to "num" and leaves F_NAME as is.
        Map<String, Map> map = getFacade().findDb(sql);
        List<HdColumnInfo> list = new ArrayList<HdColumnInfo>();
        List columnNameList = new ArrayList();
        for (Map.Entry<String, Map> entry : map.entrySet()) {
            // columnNameList is reused for every table; it is cleared at the end of each pass so
            // each findByDb call receives only the current table's columns.
            columnNameList.addAll(entry.getValue().keySet());
            List<HdColumnInfo> tableColumns = getFacade().findByDb(entry.getKey(), columnNameList);
            for (HdColumnInfo info : tableColumns) {
                String columnName = (String) entry.getValue().get(info.getColumnName());
                // A null alias means the column keeps its database name.
                if (columnName != null) {
                    info.setColumnName(columnName);
                }
            }
            list.addAll(tableColumns);
            // addAll has already copied the element references into list, so clearing tableColumns
            // afterwards does not remove anything from the result.
            tableColumns.clear();
            columnNameList.clear();
        }
        return list;
    }

    /**
     * 生成insert语句
     */
    public List insertSqlOperate(String sql) {
        // i is shared across all tables and increases once per mapped ID column, so two tables
        // with a mapped ID produce the placeholders id0 and id1.
        int i = 0;
        Map<String, Map> map = getFacade().findDb(sql);
        List<String> insertSqlList = new ArrayList();
        for (Map.Entry<String, Map> entry : map.entrySet()) {
            Set<String> fieldSet = entry.getValue().keySet();
            String insertFieldString = "";
            String insertFieldValue = "";
            // Columns follow the key iteration order of the inner map, so the order of the
            // generated column and value lists depends on which Map implementation findDb returns.
            for (String str : fieldSet) {
                Map valueMap = entry.getValue();
                insertFieldString += str + ",";
                if (valueMap.get(str) != null) {
                    // An ID column with a non-null alias becomes the text '"+idN+"' rather than a
                    // linkMap lookup. An ID whose alias is null falls to the else branch below and
                    // becomes linkMap.get("ID").
                    if ("ID".equals(str)) {
                        insertFieldValue += "'\"+id" + i + "+\"',";
                        i++;
                    } else {
                        insertFieldValue += "'\"+linkMap.get(\"" + valueMap.get(str) + "\")+\"',";
                    }

                } else {
                    // Without an alias the column name itself is the linkMap key. Example: {ID:
                    // "oid", F_NAME: null} gives insert into  T(ID,F_NAME)
                    // values('"+id0+"','"+linkMap.get("F_NAME")+"').
                    insertFieldValue += "'\"+linkMap.get(\"" + str + "\")+\"',";
                }
            }
            // Removes the trailing comma; if a table's column map is empty, lastIndexOf returns -1
            // and substring(0, -1) throws StringIndexOutOfBoundsException.
            insertFieldString = insertFieldString.substring(0, insertFieldString.lastIndexOf(","));
            insertFieldValue = insertFieldValue.substring(0, insertFieldValue.lastIndexOf(","));

            String insertSql = "insert into  " + entry.getKey() + "(" + insertFieldString + ") values(" + insertFieldValue + ")";
            insertSqlList.add(insertSql);
        }
        return insertSqlList;
    }

    /**
     * 生成update语句
     */
    public List updateSqlOperate(String sql) {
        // Each table yields one update statement whose where clause uses the ID entry. Example:
        // {ID: "oid", F_NAME: "name"} gives update T set F_NAME='"+linkMap.get("name")+"' where
        // id='"+linkMap.get("oid")+"'.
        Map<String, Map> map = getFacade().findDb(sql);
        List<String> updateSqlList = new ArrayList();
        for (Map.Entry<String, Map> entry : map.entrySet()) {
            Set<String> fieldSet = entry.getValue().keySet();
            String updateFieldString = "";
            String idStr = "";
            for (String str : fieldSet) {
                Map valueMap = entry.getValue();
                // idStr depends only on the table's ID entry, so each pass through the inner loop
                // computes the same value for that table.
                if (valueMap.get("ID") != null) {

                    idStr = "'\"+linkMap.get(\"" + valueMap.get("ID") + "\")+\"'";
                } else {
                    idStr = "'\"+linkMap.get(\"ID\")+\"'";
                }
                // ID is kept out of the set list and appears only in the where clause.
                if (!"ID".equals(str)) {

                    if (valueMap.get(str) != null) {
                        updateFieldString += str + "=" + "'\"+linkMap.get(\"" + valueMap.get(str) + "\")+\"',";
                    } else {
                        updateFieldString += str + "=" + "'\"+linkMap.get(\"" + str + "\")+\"',";
                    }
                }
            }
            // If ID is the table's only column, or the map is empty, updateFieldString stays empty
            // and substring(0, -1) throws StringIndexOutOfBoundsException.
            updateFieldString = updateFieldString.substring(0, updateFieldString.lastIndexOf(","));
            String updateSql = "update " + entry.getKey() + " set " + updateFieldString + " where id=" + idStr + "";
            updateSqlList.add(updateSql);
        }
        return updateSqlList;
    }

    /**
     * 生成delete语句
     */
    public List deleteSqlOperate(String sql) {
        // Each table yields one delete statement keyed by id; only the ID entry of the column map
        // is consulted, and other columns are ignored.
        Map<String, Map> map = getFacade().findDb(sql);
        List<String> deleteSqlList = new ArrayList();
        String idStr = "";
        for (Map.Entry<String, Map> entry : map.entrySet()) {
            Map valueMap = entry.getValue();
            // A mapped ID uses its alias as the linkMap key; otherwise the key is "ID". idStr is
            // reassigned for every table, so no value carries over between tables.
            if (valueMap.get("ID") != null) {
                idStr = "'\"+linkMap.get(\"" + valueMap.get("ID") + "\")+\"'";
            } else {
                idStr = "'\"+linkMap.get(\"ID\")+\"'";
            }
            deleteSqlList.add("delete from " + entry.getKey() + " where id=" + idStr + "");
        }
        return deleteSqlList;
    }

    /**
     * 删除传入的实体，{@link #facade}为当前类Facade对象，可以通过{@link #facade} 进行该类及其关联类的操作
     *
     * @param <T> 实体类，该实体类最好继承自Hd框架内的实体HdAbstractEntity，和{@link #facade}内的remove方法一致
     * @param entity 待删除的实体
     * @return Response对象
     */
    public <T> Response remove(T entity) {
        // Any exception from the facade is printed and returned as a message code with HTTP 200;
        // success returns 200 with no entity, so clients tell the two cases apart by the body.
        try {
            facade.remove(entity);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.ok(HdMessageFactory.getInstance().getHdMessageCode(e), "application/json").build();
        }
        return Response.ok().build();
    }

    /**
     * 编辑单个实体，{@link #facade}为当前类Facade对象，可以通过{@link #facade} 进行该类及其关联类的操作
     *
     * @param <T> 实体类，该实体类最好继承自Hd框架内的实体HdAbstractEntity，和{@link #facade}内的edit方法一致
     * @param entity 待编辑的实体
     * @return Response对象
     */
    public <T> Response edit(T entity) {
        // Follows the same error convention as remove: exceptions become a 200 JSON message code,
        // and success has an empty body.
        try {
            facade.edit(entity);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.ok(HdMessageFactory.getInstance().getHdMessageCode(e), "application/json").build();
        }
        return Response.ok().build();
    }

    /**
     * 数据更新保存函数，具体属性见{@link HdEzuiSaveDatagridData}，依次删除、新增、修改其中的数据，比如可以这样声明：
     * <pre>
     *
     * <code>
     * &#064;Path("mixRent")
     * &#064;Api(value = "mixRent", description = "出租车数据处理") //注解
     * &#064;Consumes({MediaType.APPLICATION_JSON, "application/json;charset=UTF-8"})
     * &#064;Produces({MediaType.APPLICATION_JSON, "application/json;charset=UTF-8"})
     * public interface HdMixRentResource {
     *
     *     &#064;ApiOperation(value = "save:mxrt", notes = "数据提交") //注解
     *     &#064;POST
     *     &#064;Path("save")
     *     Response save(HdEzuiSaveDatagridData clientData);
     * }
     * </code>
     * </pre>
     *
     * @param <T> 实体对象
     * @param esdg 数据源容器
     * @return Response对象
     */
    public <T> Response save(HdEzuiSaveDatagridData<T> esdg) {
        // Rows are applied in the order deletes, inserts, updates. The first exception stops the
        // loops, and the facade calls already made are not undone by this method. The response is
        // HTTP 200 in both cases; only the message code shows whether it succeeded.
        HdMessageCode msg;
        try {
            for (T e : esdg.getDeletedRows()) {
                facade.remove(e);
            }
            for (T e : esdg.getInsertedRows()) {
                facade.create(e);
            }
            for (T e : esdg.getUpdatedRows()) {
                facade.edit(e);
            }
            // The success message is looked up by the key "dbPersistSuccess".
            msg = HdMessageFactory.getInstance().getHdMessageCode("dbPersistSuccess");
            
        } catch (Exception e) {
            //@todo:返回错误
            e.printStackTrace();
            msg = HdMessageFactory.getInstance().getHdMessageCode(e);
        }
        return Response.ok(msg, "application/json").build();//确定为返回json格式，获取json中的msg值
    }

    /**
     * 数据更新保存函数，具体属性见{@link HdEzuiSaveDatagridData}，依次删除、新增、修改其中的数据，
     * 新增和修改时若实体含有配置的操作人字段，则设置操作人账号和操作时间
     *
     * @param <T> 实体对象
     * @param esdg 数据源容器
     * @param account 操作人的账号
     * @return Response对象
     */
    public <T> Response save(HdEzuiSaveDatagridData<T> esdg, String account) {
        // Same order as save, but before each create or edit the operator account and the current
        // time are written through setters found by reflection, using field names from Config.
        HdMessageCode msg;
        try {
            for (T e : esdg.getDeletedRows()) {
                facade.remove(e);
            }
            for (T e : esdg.getInsertedRows()) {
                Field f;
                try {
                    // getDeclaredField searches only the entity's own class, so a configured field
                    // declared in a superclass is not found, f stays null, and no stamping occurs.
                    f = e.getClass().getDeclaredField(Config.getInstance().getInsAccount());
                } catch (Exception ex) {
                    f = null;
                }
                // When the insert-account field exists, four setters are called: "set" followed by
                // HdUtils.capitalize of the configured name. A missing setter or a different
                // parameter type throws NoSuchMethodException, which ends up in the outer catch
                // and stops the remaining rows.
                if (f != null) {
                    e.getClass().getDeclaredMethod("set" + HdUtils.capitalize(Config.getInstance().getInsAccount()), String.class).invoke(e, account);
                    // Each timestamp is a separate new Date(), so the insert and update times may
                    // differ by a few milliseconds.
                    e.getClass().getDeclaredMethod("set" + HdUtils.capitalize(Config.getInstance().getInsTs()), Date.class).invoke(e, new Date());
                    e.getClass().getDeclaredMethod("set" + HdUtils.capitalize(Config.getInstance().getUpdAccount()), String.class).invoke(e, account);
                    e.getClass().getDeclaredMethod("set" + HdUtils.capitalize(Config.getInstance().getUpdTs()), Date.class).invoke(e, new Date());
                }
                facade.create(e);
            }
            for (T e : esdg.getUpdatedRows()) {
                Field f = null;
                try {
                    // For updated rows, presence is tested on the update-account field, and only
                    // the update account and update time are set; the insert values are left
                    // untouched.
                    f = e.getClass().getDeclaredField(Config.getInstance().getUpdAccount());
                } catch (Exception ex) {
                }
                if (f != null) {
                    e.getClass().getDeclaredMethod("set" + HdUtils.capitalize(Config.getInstance().getUpdAccount()), String.class).invoke(e, account);
                    e.getClass().getDeclaredMethod("set" + HdUtils.capitalize(Config.getInstance().getUpdTs()), Date.class).invoke(e, new Date());
                }
                facade.edit(e);
            }
            msg = HdMessageFactory.getInstance().getHdMessageCode("dbPersistSuccess");
        } catch (Exception e) {
            //@todo:返回错误
            e.printStackTrace();
            msg = HdMessageFactory.getInstance().getHdMessageCode(e);
        }
        return Response.ok(msg, "application/json").build();//确定为返回json格式，获取json中的msg值
    }

    /**
     * 获取绘制highcharts图表的数据
     *
     * @param title 图表主标题
     * @param xAxisTitle 图表x数据列头标题
     * @param yAxisTitle 图表y数据列头标题
     * @return {@link HdHighchartsData}
     */
    public HdHighchartsData getHighchartsData(String title, String xAxisTitle, String yAxisTitle) {
        // The given titles are set first and then replaced with the literals "title", "xAxisTitle"
        // and "yAxisTitle" when null or empty. Example: title "" becomes "title".
        HdHighchartsData data = new HdHighchartsData();
        data.setTitle(title);
        data.setxAxisTitle(xAxisTitle);
        data.setyAxisTitle(yAxisTitle);

        if (title == null || "".equals(title)) {
            data.setTitle("title");
        }
        if (xAxisTitle == null || "".equals(xAxisTitle)) {
            data.setxAxisTitle("xAxisTitle");
        }
        if (yAxisTitle == null || "".equals(yAxisTitle)) {
            data.setyAxisTitle("yAxisTitle");
        }
        return data;
    }

    /**
     * Returns the single facade set in the constructor; every facade call in this class goes
     * through this object.
     */
    public FACADE getFacade() {
        return facade;
    }

    /**
     * 在创建实体之前，设置该实体的修改人、修改时间、记录人、记录时间
     *
     * @param entity 待设置的实体
     * @param operName 修改人/记录人
     */
    private <T> void editHelper(T entity, String operName) {
        // Calls setUpdTim, setUpdNam, setRecTim and setRecNam in that order. getDeclaredMethod
        // throws NoSuchMethodException when a setter is absent, so the first missing one skips all
        // later setters, and the exception is only printed.
        Class<?>[] params = new Class<?>[1];
        params[0] = Date.class;
        Method updTimMethod;
        try {
            updTimMethod = entity.getClass().getDeclaredMethod("setUpdTim", params);
            if (updTimMethod != null) {
                updTimMethod.invoke(entity, new Date());
            }
            Method updNamMethod = entity.getClass().getDeclaredMethod("setUpdNam", String.class);
            if (updNamMethod != null) {
                updNamMethod.invoke(entity, operName);
            }
            Method recTimMethod = entity.getClass().getDeclaredMethod("setRecTim", params);
            if (recTimMethod != null) {
                recTimMethod.invoke(entity, new Date());
            }
            Method recNamMethod = entity.getClass().getDeclaredMethod("setRecNam", String.class);
            if (recNamMethod != null) {
                recNamMethod.invoke(entity, operName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserted rows get record name and time, updated rows get update name and time, both from
     * this resource's userName. Failures are logged at WARNING and rethrown to the caller.
     */
    public void setUpdateNamAndTim(HdEzuiSaveDatagridData<Map<String, Object>> clientData, HttpServletRequest request) throws Exception {
        try {
            this.getFacade().setRecordNameAndTime(clientData.getInsertedRows(), userName);
            this.getFacade().setUpdateNameAndTime(clientData.getUpdatedRows(), userName);
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "[GctosAbstractREST.setUpdateNamAndTim]试图更新操作员信息失败：", e);
            throw e;
        }
    }

    public Response findWithNativeQuery(String sql, HdEzuiQueryParams hdEzuiQueryParams) {
        // Supplies an empty positional parameter map, so a query without placeholders can use the
        // paged form.
        return findWithNativeQuery(sql, hdEzuiQueryParams, new HashMap<Integer, Object>());
    }

    public Response findWithNativeQuery(String sql, HdEzuiQueryParams hdEzuiQueryParams, Map<Integer, Object> params) {
        // Rows and total come from two separate facade calls with the same sql, paging parameters
        // and parameter map.
        HdEzuiDatagridData data = new HdEzuiDatagridData();
        data.setRows(getFacade().findWithNativeQuery(sql, hdEzuiQueryParams, params));
        data.setTotal(getFacade().countWithNativeQuery(sql, hdEzuiQueryParams, params));
        return Response.ok(data).build();
    }

    public Response findWithNativeQuery(String sql, Map<Integer, Object> params) {
        HdEzuiDatagridData data = new HdEzuiDatagridData();
        data.setRows(getFacade().findWithNativeQuery(sql, params));
        // This overload runs no count query, so total is set to Integer.MAX_VALUE.
        data.setTotal(Integer.MAX_VALUE);
        return Response.ok(data).build();
    }

    public Response findWithNativeQuery(String sql, HdEzuiQueryParams hdEzuiQueryParams, Class entityClass) {
        // Unlike the two-argument paged overload, this one passes a null parameter map rather than
        // an empty one.
        return findWithNativeQuery(sql, hdEzuiQueryParams, null, entityClass);
    }

    public Response findWithNativeQuery(String sql, HdEzuiQueryParams hdEzuiQueryParams, Map<Integer, Object> params, Class entityClass) {
        HdEzuiDatagridData data = new HdEzuiDatagridData();
        data.setRows(getFacade().findWithNativeQuery(sql, hdEzuiQueryParams, params, entityClass));
        // The count uses the same sql and parameters as the row query but takes no entity class.
        data.setTotal(getFacade().countWithNativeQuery(sql, hdEzuiQueryParams, params));
        return Response.ok(data).build();
    }

    public Response findWithNativeQuery(String sql, Map<Integer, Object> params, Class entityClass) {
        HdEzuiDatagridData data = new HdEzuiDatagridData();
        data.setRows(getFacade().findWithNativeQuery(sql, params, entityClass));
        // As in the unpaged Map overload, no count is run and total is set to Integer.MAX_VALUE.
        data.setTotal(Integer.MAX_VALUE);
        return Response.ok(data).build();
    }

    /**
     * @deprecated 同
     * {@link HdAbstractFacade#findWithNativeQuery(java.lang.String, net.torlevo.idev.ezui.HdEzuiQueryParams, java.lang.Class)
     * }
     */
    @Deprecated
    public Response getClassDataWithNativeQuery(String sql, Integer pageNo, Integer rowsPerPage, String sortColumn, String sortOrder, String q, String queryColumns, String hdConditions, Map<Integer, Object> params, Class entityClass) {
        // Forwards every argument unchanged to the getDataWithNativeQuery overload that takes
        // entityClass.
        return getDataWithNativeQuery(sql, pageNo, rowsPerPage, sortColumn, sortOrder, q, queryColumns, hdConditions, params, entityClass);
    }

    /**
     * @deprecated 同
     * {@link HdAbstractFacade#findWithNativeQuery(java.lang.String, net.torlevo.idev.ezui.HdEzuiQueryParams)
     * }
     */
    @Deprecated
    public Response getDataWithNativeQuery(String sql, Integer pageNo, Integer rowsPerPage, String sortColumn, String sortOrder, String q, String queryColumns, String hdConditions, Map<Integer, Object> params) {
        // Builds paging and search parameters from separate arguments; showColumns is never set. A
        // conditions parse failure returns before either query runs.
        HdEzuiDatagridData data = new HdEzuiDatagridData();
        FACADE commFacade = getFacade();
        HdEzuiQueryParams hdEzuiQueryParams = new HdEzuiQueryParams();

        hdEzuiQueryParams.setPage(pageNo);
        hdEzuiQueryParams.setRows(rowsPerPage);
        hdEzuiQueryParams.setSort(sortColumn);
        hdEzuiQueryParams.setOrder(sortOrder);
        hdEzuiQueryParams.setQ(q);
        hdEzuiQueryParams.setQueryColumns(queryColumns);
        if (hdConditions != null && !"".equals(hdConditions)) {
            try {
                hdEzuiQueryParams.setHdConditions(HdObjectMapper.getInstance().readValue(hdConditions, HdConditions.class));
            } catch (IOException ex) {
                Logger.getLogger(HdAbstractResource.class.getName()).log(Level.SEVERE, null, ex);
                return Response.ok(HdMessageFactory.getInstance().getHdMessageCode(ex), "application/json").build();
            }
        }
        // Here the count runs before the row query, the reverse of findWithNativeQuery; both
        // receive the same hdEzuiQueryParams and params.
        data.setTotal(commFacade.countWithNativeQuery(sql, hdEzuiQueryParams, params));
        data.setRows(commFacade.findWithNativeQuery(sql, hdEzuiQueryParams, params));

        return Response.ok(data).build();
    }

    /**
     * @deprecated 同
     * {@link HdAbstractFacade#findWithNativeQuery(java.lang.String, net.torlevo.idev.ezui.HdEzuiQueryParams, java.lang.Class)
     * }
     */
    @Deprecated
    public Response getDataWithNativeQuery(String sql, Integer pageNo, Integer rowsPerPage, String sortColumn, String sortOrder, String q, String queryColumns, String hdConditions, Map<Integer, Object> params, Class entityClass) {
        // Same steps as the overload above, except that rows are fetched with entityClass.
        HdEzuiDatagridData data = new HdEzuiDatagridData();
        FACADE commFacade = getFacade();
        HdEzuiQueryParams hdEzuiQueryParams = new HdEzuiQueryParams();

        hdEzuiQueryParams.setPage(pageNo);
        hdEzuiQueryParams.setRows(rowsPerPage);
        hdEzuiQueryParams.setSort(sortColumn);
        hdEzuiQueryParams.setOrder(sortOrder);
        hdEzuiQueryParams.setQ(q);
        hdEzuiQueryParams.setQueryColumns(queryColumns);
        if (hdConditions != null && !"".equals(hdConditions)) {
            try {
                hdEzuiQueryParams.setHdConditions(HdObjectMapper.getInstance().readValue(hdConditions, HdConditions.class));
            } catch (IOException ex) {
                Logger.getLogger(HdAbstractResource.class.getName()).log(Level.SEVERE, null, ex);
                return Response.ok(HdMessageFactory.getInstance().getHdMessageCode(ex), "application/json").build();
            }
        }
        data.setTotal(commFacade.countWithNativeQuery(sql, hdEzuiQueryParams, params));
        data.setRows(commFacade.findWithNativeQuery(sql, hdEzuiQueryParams, params, entityClass));

        return Response.ok(data).build();
    }

    /**
     * Any exception is printed and reported as a message code; both outcomes return HTTP 200 JSON.
     */
    public Response executeNativeSql(String sql, Map<Integer, Object> params) {
        HdMessageCode msg;
        try {
            this.getFacade().executeNativeSql(sql, params);
            msg = HdMessageFactory.getInstance().getHdMessageCode("dbPersistSuccess");
        } catch (Exception e) {
            //@todo:返回错误
            e.printStackTrace();
            msg = HdMessageFactory.getInstance().getHdMessageCode(e);
        }
        return Response.ok(msg, "application/json").build();//确定为返回json格式，获取json中的msg值
    }

    /**
     * The three row lists are passed under the keys "delete", "insert" and "update" in one
     * HashMap; the order they are applied in is decided by doSaveDataViaMapList.
     */
    public Response saveDataWithNativeQuery(String tableName, HdEzuiSaveDatagridData<Map<String, Object>> data) {
        HdMessageCode msg;
        try {
            HashMap<String, List<Map<String, Object>>> dataToEjb = new HashMap<String, List<Map<String, Object>>>();
            dataToEjb.put("delete", data.getDeletedRows());
            dataToEjb.put("insert", data.getInsertedRows());
            dataToEjb.put("update", data.getUpdatedRows());
            getFacade().doSaveDataViaMapList(tableName, dataToEjb);
            msg = HdMessageFactory.getInstance().getHdMessageCode("dbPersistSuccess");
            Logger.getLogger(HdAbstractResource.class.getName()).log(Level.FINE, "[GctosAbstractREST.saveDataWithNativeQuery]保存数据成功");
        } catch (Exception e) {
            // The message detail uses the cause's message when there is a cause, otherwise the
            // exception's own message.
            msg = HdMessageFactory.getInstance().getHdMessageCode("dbPersistError", (e.getCause() == null ? e.getMessage() : e.getCause().getMessage()));
            Logger.getLogger(HdAbstractResource.class.getName()).log(Level.WARNING, "[GctosAbstractREST.saveDataWithNativeQuery]保存数据失败：", e);
        }
        return Response.ok(msg, "application/json").build();
    }

    /**
     * No value under the SQL update-account key marks the map as a new row, so insert account and
     * insert time are set; update account and time are then always set. The caller's map is
     * modified in place.
     */
    public Response saveNativeSingleData(String tableName, Map<String, Object> singleData, @Context HttpServletRequest request) {
        if (null == singleData.get(Config.getInstance().getSqlUpdAccount())) {
            singleData.put(Config.getInstance().getSqlInsAccount(), userName);
            singleData.put(Config.getInstance().getSqlInsTs(), new Date());
        }
        singleData.put(Config.getInstance().getSqlUpdAccount(), userName);

        singleData.put(Config.getInstance().getSqlUpdTs(), new Date());
        HdMessageCode msg;
        try {
            // The facade decides between insert and update for singleData; a failure is logged at
            // SEVERE and returned as a dbPersistError code.
            this.getFacade().doInsertOrUpdateSingleData(tableName, singleData);
            msg = HdMessageFactory.getInstance().getHdMessageCode("dbPersistSuccess");
        } catch (Exception e) {
            Logger.getLogger(HdAbstractResource.class.getName()).log(Level.SEVERE, null, e);
            msg = HdMessageFactory.getInstance().getHdMessageCode("dbPersistError", (e.getCause() == null ? e.getMessage() : e.getCause().getMessage()));
        }
        return Response.ok(msg, "application/json").build();//确定为返回json格式，获取json中的msg值
    }

    public Response deleteNativeSingleData(String tableName, Map<String, Object> singleData, @Context HttpServletRequest request) {
        // The single row is wrapped in a one-element list so the list-based delete can be reused.
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        dataList.add(singleData);
        HdMessageCode msg;
        try {
            this.getFacade().doDeleteViaMapList(tableName, dataList);
            msg = HdMessageFactory.getInstance().getHdMessageCode("dbPersistSuccess");
        } catch (Exception e) {
            Logger.getLogger(HdAbstractResource.class.getName()).log(Level.SEVERE, null, e);
            msg = HdMessageFactory.getInstance().getHdMessageCode("dbPersistError", (e.getCause() == null ? e.getMessage() : e.getCause().getMessage()));
        }
        return Response.ok(msg, "application/json").build();//确定为返回json格式，获取json中的msg值
    }

    /**
     * On an empty result the data is set to an empty list, not null, and the code is dbQueryNoData
     * rather than dbQuerySuccess.
     */
    public Response getDatasByNativeSql(String sql, Map<Integer, Object> params) {
        HdMessageCode msg;
        try {
            List<Map<String, Object>> da = getFacade().findWithNativeQuery(sql, params);
            if (da.size() > 0) {
                msg = HdMessageFactory.getInstance().getHdMessageCode("dbQuerySuccess");
                msg.setData(da);
            } else {
                msg = HdMessageFactory.getInstance().getHdMessageCode("dbQueryNoData");
                msg.setData(new ArrayList<Map<String, Object>>());
            }
        } catch (Exception e) {
            // Query errors produce dbQueryError with the cause's message when present; the
            // response is still HTTP 200.
            msg = HdMessageFactory.getInstance().getHdMessageCode("dbQueryError", (e.getCause() == null ? e.getMessage() : e.getCause().getMessage()));
        }
        return Response.ok(msg, "application/json").build();
    }

    /**
     * Only the first row is returned; any further rows are ignored. No rows gives an empty map
     * with code dbQueryNoData.
     */
    public Response getSingleDataByNativeSql(String sql, Map<Integer, Object> params) {
        HdMessageCode msg;
        try {
            List<Map<String, Object>> da = getFacade().findWithNativeQuery(sql, params);
            if (da.size() > 0) {
                msg = HdMessageFactory.getInstance().getHdMessageCode("dbQuerySuccess");
                msg.setData(da.get(0));
            } else {
                msg = HdMessageFactory.getInstance().getHdMessageCode("dbQueryNoData");
                msg.setData(new HashMap<String, Object>());
            }
        } catch (Exception e) {
            msg = HdMessageFactory.getInstance().getHdMessageCode("dbQueryError", (e.getCause() == null ? e.getMessage() : e.getCause().getMessage()));
        }
        return Response.ok(msg, "application/json").build();
    }

    /**
     * Returns the raw value of field in the first row. null is returned both when there are no
     * rows and when the field is missing or null, and exceptions propagate to the caller.
     */
    public Object getSingleDataByNativeSql(String sql, String field, Map<Integer, Object> params) throws Exception {
        List<Map<String, Object>> da = getFacade().findWithNativeQuery(sql, params);
        if (da.size() > 0) {
            return da.get(0).get(field);
        }
        return null;
    }
}
