/*
 * Fills FreeMarker templates from the web application's /login/ftl/ folder and writes the result
 * straight into the HTTP response, returning a message code for success or failure. All six
 * generating methods share one lazily built Configuration: whichever method runs first creates it
 * from the servlet context's real path, and later calls reuse it. Each method builds a data-model
 * map from its arguments and, for the datagrid methods, request parameters, then loads the named
 * template and renders it to a UTF-8 writer over the response stream, which it then closes. The
 * generating methods are synchronized on the single instance, so generations run one at a time and
 * the setup of cfg is not raced. IOException and TemplateException are logged and turned into
 * message codes.
 */
package net.torlevo.idev.ezui;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.torlevo.idev.ezui.entity.HdColumnInfo;
import net.torlevo.idev.ezui.utils.HdCamelExchange;
import net.torlevo.idev.hdmessagecode.HdMessageCode;
import net.torlevo.idev.hdmessagecode.HdMessageFactory;

/**
 * Generates page and Java code by filling freemarker templates from the
 * "/login/ftl/" folder and writing the result to the response.
 */

public class HdEzuiGenerateDg {

	// singleton pattern
	private Configuration cfg;
	/**
	 * Created on the first getInstance call and kept for the life of the class.
	 */
	private static HdEzuiGenerateDg dg;

	private HdEzuiGenerateDg() {
	}

	/**
	 * Static synchronized, so it locks on the class and two concurrent first calls cannot create
	 * two instances.
	 */
	public static synchronized HdEzuiGenerateDg getInstance() {
		if (dg == null) {
			dg = new HdEzuiGenerateDg();
		}
		return dg;
	}

	/**
	 * Renders a datagrid page for one table. It changes the passed HdColumnInfo objects in place,
	 * turning underscore names into camel case and trimming comments, so the caller's list holds
	 * the changed values afterwards. The template prefix is tbEntityName, and the URL is
	 * dgUrlPrefix plus tbEntityName.
	 */
	public synchronized HdMessageCode dgSingle(String ejbUri,
			List<HdColumnInfo> columnInfos, String tbEntityName,
			String ftlName, String dgUrlPrefix, HttpServletRequest request,
			HttpServletResponse resp) {
		HdMessageCode msg;
		try {
			// create template loading
			if (cfg == null) {
				// Only the first call into any generating method reaches this block, so the
				// template folder is resolved from that first request's servlet context.
				cfg = new Configuration();
				File f = new File(request.getSession().getServletContext()
						.getRealPath("")
						+ "/login/ftl/");
				cfg.setDefaultEncoding("utf-8");
				cfg.setDirectoryForTemplateLoading(f);// different according to
				// template place
				cfg.setObjectWrapper(new DefaultObjectWrapper());
			}
			// Column names are converted before comments are trimmed; dgMulti does not convert
			// names.
			for (HdColumnInfo c : columnInfos) {
				// if the table's comment contains comments#otherComment, we
				// take the
				// previous 'comments' part as field's comment.
				c.setColumnName(HdCamelExchange.underScore2CamelCase(c
						.getColumnName()));
				if (c.getComments() != null) {
					// Only the text before the first '#' is kept: "Name#primary key" becomes
					// "Name".
					String[] cmts = c.getComments().split("#");
					c.setComments(cmts[0]);
				} else {
					// A missing comment gets the placeholder "xxx", so the template always
					// receives a non-null comment.
					c.setComments("xxx");
				}
			}

			Map<String, Object> root = new HashMap<String, Object>();
			// Current time in milliseconds as text, which gives renders made at different moments
			// different suffixes.
			String stuffix = String.valueOf(new Date().getTime());
			root.put("prefix", tbEntityName);
			root.put("stuffix", stuffix);
			root.put("dgColumns", columnInfos);
			// For example, a prefix of "/rest/" and the entity "Customer" give "/rest/Customer".
			root.put("dgUrl", dgUrlPrefix + tbEntityName);

			// Passed to the template as is, so it is null when the request lacks "col".
			String colNum = request.getParameter("col");
			root.put("colNum", colNum);

			// 新增編輯對話標題
			String dialogTitleAddRaw = request.getParameter("dialogTitleAdd");
			// Takes the bytes of the string the container decoded as ISO-8859-1 and decodes them
			// again as UTF-8, so UTF-8 titles that were read as Latin-1 come out as the intended
			// characters.
			String dialogTitleAdd = dialogTitleAddRaw != null ? new String(
					dialogTitleAddRaw.getBytes("ISO-8859-1"), "UTF-8") : null;
			String dialogTitleAddF = null;
			// A missing or empty title falls back to "New Dialog"; the edit title below falls back
			// to "Edit Dialog".
			if (dialogTitleAdd != null && !dialogTitleAdd.equals("")) {
				dialogTitleAddF = dialogTitleAdd;
			} else {
				dialogTitleAddF = "New Dialog";
			}
			root.put("dialogTitleAddF", dialogTitleAddF);

			String dialogTitleEditRaw = request.getParameter("dialogTitleEdit");
			String dialogTitleEdit = dialogTitleEditRaw != null ? new String(
					dialogTitleEditRaw.getBytes("ISO-8859-1"), "UTF-8") : null;
			String dialogTitleEditF = null;
			if (dialogTitleEdit != null && !dialogTitleEdit.equals("")) {
				dialogTitleEditF = dialogTitleEdit;
			} else {
				dialogTitleEditF = "Edit Dialog";
			}
			root.put("dialogTitleEditF", dialogTitleEditF);

			String formUrl = request.getParameter("formUrl");
			String formUrlLoad = null;
			// With no usable "formUrl" parameter the template gets "#".
			if (formUrl != null && !formUrl.equals("")) {
				formUrlLoad = formUrl;
			} else {
				// default formUrlLoad
				formUrlLoad = "#";
			}
			root.put("formUrl", formUrlLoad);

			// 向指定模板中加值，並生成新的頁文件
			Template temp = cfg.getTemplate(ftlName);
			// Sets the template's encoding to UTF-8 to match the configuration default.
			temp.setEncoding("utf-8");
			
			// Closing this writer after rendering also closes the response output stream, so
			// nothing more can be written to the response.
			Writer out = new OutputStreamWriter(resp.getOutputStream(), "utf-8");
			temp.process(root, out);
			out.flush();
			out.close();

			// Reached only when loading, rendering, flushing and closing all completed without an
			// exception.
			msg = HdMessageFactory.getInstance().getHdMessageCode("comnSuccess");

		} catch (IOException ex) {
			// Logged at SEVERE with no message of its own; the message code is built from the
			// exception itself.
			Logger.getLogger(HdEzuiGenerateDg.class.getName()).log(
					Level.SEVERE, null, ex);
			msg = HdMessageFactory.getInstance().getHdMessageCode(ex);
		} catch (TemplateException ex) {
			Logger.getLogger(HdEzuiGenerateDg.class.getName()).log(
					Level.SEVERE, null, ex);
			msg = HdMessageFactory.getInstance().getHdMessageCode(ex);
		}
		return msg;
	}

	/**
	 * Works like dgSingle, with three differences: column names are left as they are, prefix and
	 * dgUrl come from url, and the form URL is read from the "formUrlMutil" parameter.
	 */
	public synchronized HdMessageCode dgMulti(String ejbUri,
			List<HdColumnInfo> columnInfos, String url, String ftlName,
			String dgUrlPrefix, HttpServletRequest request,
			HttpServletResponse resp) {
		HdMessageCode msg;
		try {
			// create template loading
			if (cfg == null) {
				cfg = new Configuration();
				File f = new File(request.getSession().getServletContext()
						.getRealPath("")
						+ "/login/ftl/");
				cfg.setDefaultEncoding("utf-8");
				cfg.setDirectoryForTemplateLoading(f);// different according to
				// template place
				cfg.setObjectWrapper(new DefaultObjectWrapper());
			}
			// Only comments are trimmed here, with the same rule and the same "xxx" placeholder as
			// dgSingle.
			for (HdColumnInfo c : columnInfos) {
				// if the table's comment contains comments#otherComment, we
				// take the
				// previous 'comments' part as field's comment.
				if (c.getComments() != null) {
					String[] cmts = c.getComments().split("#");
					c.setComments(cmts[0]);
				} else {
					c.setComments("xxx");
				}
			}

			Map<String, Object> root = new HashMap<String, Object>();
			String stuffix = String.valueOf(new Date().getTime());
			root.put("prefix", url);
			root.put("stuffix", stuffix);
			root.put("dgColumns", columnInfos);
			root.put("dgUrl", dgUrlPrefix + url);
					
			String colNum = request.getParameter("col");
			root.put("colNum", colNum);

			// Dialog title
			String dialogTitleAddRaw = request.getParameter("dialogTitleAdd");
			String dialogTitleAdd = dialogTitleAddRaw != null ? new String(
					dialogTitleAddRaw.getBytes("ISO-8859-1"), "UTF-8") : null;
			String dialogTitleAddF = null;
			if (dialogTitleAdd != null && !dialogTitleAdd.equals("")) {
				dialogTitleAddF = dialogTitleAdd;
			} else {
				dialogTitleAddF = "New Dialog";
			}
			root.put("dialogTitleAddF", dialogTitleAddF);

			String dialogTitleEditRaw = request.getParameter("dialogTitleEdit");
			String dialogTitleEdit = dialogTitleEditRaw != null ? new String(
					dialogTitleEditRaw.getBytes("ISO-8859-1"), "UTF-8") : null;
			String dialogTitleEditF = null;
			if (dialogTitleEdit != null && !dialogTitleEdit.equals("")) {
				dialogTitleEditF = dialogTitleEdit;
			} else {
				dialogTitleEditF = "Edit Dialog";
			}
			root.put("dialogTitleEditF", dialogTitleEditF);

			// The parameter name is "formUrlMutil", not "formUrl" as in dgSingle.
			String formUrl = request.getParameter("formUrlMutil");
			String formUrlLoad = null;
			if (formUrl != null && !formUrl.equals("")) {
				formUrlLoad = formUrl;
			} else {
				// default formUrlLoad
				formUrlLoad = "#";
			}
			root.put("formUrl", formUrlLoad);

			// 向指定模板中加值，並生成新的頁文件
			Template temp = cfg.getTemplate(ftlName);
			temp.setEncoding("utf-8");
			Writer out = new OutputStreamWriter(resp.getOutputStream(), "utf-8");
			temp.process(root, out);
			out.flush();
			out.close();

			msg = HdMessageFactory.getInstance().getHdMessageCode("comnSuccess");

		} catch (IOException ex) {
			Logger.getLogger(HdEzuiGenerateDg.class.getName()).log(
					Level.SEVERE, null, ex);
			msg = HdMessageFactory.getInstance().getHdMessageCode(ex);

		} catch (TemplateException ex) {
			Logger.getLogger(HdEzuiGenerateDg.class.getName()).log(
					Level.SEVERE, null, ex);
			msg = HdMessageFactory.getInstance().getHdMessageCode(ex);
		}
		return msg;
	}

	/**
	 * Renders a template whose model holds only two values: the SQL text under "SQL" and the class
	 * name under "JavaClass".
	 */
	public synchronized HdMessageCode dgFacade(String ftlName, String facadename,
			String sql, HttpServletRequest request, HttpServletResponse resp) {
		HdMessageCode msg;
		try {
			// create template loading
			if (cfg == null) {
				cfg = new Configuration();
				File f = new File(request.getSession().getServletContext()
						.getRealPath("")
						+ "/login/ftl/");
				cfg.setDefaultEncoding("utf-8");
				cfg.setDirectoryForTemplateLoading(f);// different according to
				// template place
				cfg.setObjectWrapper(new DefaultObjectWrapper());
			}
			Map<String, Object> root = new HashMap<String, Object>();
			root.put("SQL", sql);
			root.put("JavaClass", facadename);

			// 向指定模板中加值，並生成新的頁文件
			Template temp = cfg.getTemplate(ftlName);
			temp.setEncoding("utf-8");
			Writer out = new OutputStreamWriter(resp.getOutputStream(), "utf-8");
			temp.process(root, out);
			out.flush();
			out.close();
			msg = HdMessageFactory.getInstance().getHdMessageCode("comnSuccess");

		} catch (IOException ex) {
			Logger.getLogger(HdEzuiGenerateDg.class.getName()).log(
					Level.SEVERE, null, ex);
			msg = HdMessageFactory.getInstance().getHdMessageCode(ex);

		} catch (TemplateException ex) {
			Logger.getLogger(HdEzuiGenerateDg.class.getName()).log(
					Level.SEVERE, null, ex);
			msg = HdMessageFactory.getInstance().getHdMessageCode(ex);
		}
		return msg;
	}

	/**
	 * Passes the three lists to the template unchanged as deleteList, insertList and updateList,
	 * along with the resource, facade and SQL values. Unlike dgSingle, dgUrl is url itself with no
	 * prefix.
	 */
	public synchronized HdMessageCode dgResource(List deleteL, List insertL, List updateL,
			String url, String ftlName, String facadename, String sql,
			String resourcename, HttpServletRequest request,
			HttpServletResponse resp) {
		HdMessageCode msg;

		try {
			// create template loading
			if (cfg == null) {
				cfg = new Configuration();
				File f = new File(request.getSession().getServletContext()
						.getRealPath("")
						+ "/login/ftl/");
				cfg.setDefaultEncoding("utf-8");
				cfg.setDirectoryForTemplateLoading(f);// different according to
				// template place
				cfg.setObjectWrapper(new DefaultObjectWrapper());
			}

			Map<String, Object> root = new HashMap<String, Object>();
			root.put("ResourceClass", resourcename);
			root.put("SQL", sql);
			root.put("deleteList", deleteL);
			root.put("insertList", insertL);
			root.put("updateList", updateL);
			root.put("JavaClass", facadename);
			root.put("dgUrl", url);

			// 向指定模板中加值，並生成新的頁文件
			Template temp = cfg.getTemplate(ftlName);
			temp.setEncoding("utf-8");
			Writer out = new OutputStreamWriter(resp.getOutputStream(), "utf-8");
			temp.process(root, out);
			out.flush();
			out.close();
			msg = HdMessageFactory.getInstance().getHdMessageCode("comnSuccess");

		} catch (IOException ex) {
			Logger.getLogger(HdEzuiGenerateDg.class.getName()).log(
					Level.SEVERE, null, ex);
			msg = HdMessageFactory.getInstance().getHdMessageCode(ex);

		} catch (TemplateException ex) {
			Logger.getLogger(HdEzuiGenerateDg.class.getName()).log(
					Level.SEVERE, null, ex);
			msg = HdMessageFactory.getInstance().getHdMessageCode(ex);
		}
		return msg;
	}

	// 按单个表的相关Facade层所有Java文件的生成
	public synchronized HdMessageCode dgSinglFacade(String ftlName, String facadename,
			String entity, HttpServletRequest request, HttpServletResponse resp) {
		// Model keys are "entity" and "facadename"; no request parameters are read, and the
		// request is used only for the first-time template setup.
		HdMessageCode msg;
		try {
			// create template loading
			if (cfg == null) {
				cfg = new Configuration();
				File f = new File(request.getSession().getServletContext()
						.getRealPath("")
						+ "/login/ftl/");
				cfg.setDefaultEncoding("utf-8");
				cfg.setDirectoryForTemplateLoading(f);// different according to
				// template place
				cfg.setObjectWrapper(new DefaultObjectWrapper());
			}
		
			Map<String, Object> root = new HashMap<String, Object>();
			root.put("entity", entity);
			root.put("facadename", facadename);

			// 向指定模板中加值，並生成新的頁文件
			Template temp = cfg.getTemplate(ftlName);
			temp.setEncoding("utf-8");
			Writer out = new OutputStreamWriter(resp.getOutputStream(), "utf-8");
			temp.process(root, out);
			out.flush();
			out.close();
			msg = HdMessageFactory.getInstance().getHdMessageCode("comnSuccess");

		} catch (IOException ex) {
			Logger.getLogger(HdEzuiGenerateDg.class.getName()).log(
					Level.SEVERE, null, ex);
			msg = HdMessageFactory.getInstance().getHdMessageCode(ex);
		} catch (TemplateException ex) {
			Logger.getLogger(HdEzuiGenerateDg.class.getName()).log(
					Level.SEVERE, null, ex);
			msg = HdMessageFactory.getInstance().getHdMessageCode(ex);
		}
		return msg;
	}

	// 按单个表的相关Resource层所有Java文件的生成
	public synchronized HdMessageCode dgSinglResource(String ftlName, String facadename,
			String entity, String resourcename, HttpServletRequest request,
			HttpServletResponse resp) {
		// Same model as dgSinglFacade, plus "resourcename".
		HdMessageCode msg;

		try {
			// create template loading
			if (cfg == null) {
				cfg = new Configuration();
				File f = new File(request.getSession().getServletContext()
						.getRealPath("")
						+ "/login/ftl/");
				cfg.setDefaultEncoding("utf-8");
				cfg.setDirectoryForTemplateLoading(f);// different according to
				// template place
				cfg.setObjectWrapper(new DefaultObjectWrapper());
			}

			Map<String, Object> root = new HashMap<String, Object>();
			root.put("entity", entity);
			root.put("facadename", facadename);
			root.put("resourcename", resourcename);

			// 向指定模板中加值，並生成新的頁文件
			Template temp = cfg.getTemplate(ftlName);
			temp.setEncoding("utf-8");
			Writer out = new OutputStreamWriter(resp.getOutputStream(), "utf-8");
			temp.process(root, out);
			out.flush();
			out.close();
			msg = HdMessageFactory.getInstance().getHdMessageCode("comnSuccess");

		} catch (IOException ex) {
			Logger.getLogger(HdEzuiGenerateDg.class.getName()).log(
					Level.SEVERE, null, ex);
			msg = HdMessageFactory.getInstance().getHdMessageCode(ex);

		} catch (TemplateException ex) {
			Logger.getLogger(HdEzuiGenerateDg.class.getName()).log(
					Level.SEVERE, null, ex);
			msg = HdMessageFactory.getInstance().getHdMessageCode(ex);
		}
		return msg;
	}

}
