${prefix}|${dgUrl}|${colNum!}|${dialogTitleAddF}|${dialogTitleEditF}|${formUrl}|<#list dgColumns as c>${c.columnName}:${c.comments};</#list>
