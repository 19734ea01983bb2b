${JavaClass!}|${SQL!}|${ResourceClass!}|${dgUrl!}|${entity!}|${facadename!}|${resourcename!}|<#list (deleteList![]) + (insertList![]) + (updateList![]) as s>${s};</#list>
