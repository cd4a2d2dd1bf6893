<#macro link x><a href="${renderHelper.href(x)}">${x.name!}</a></#macro>
<#macro tree pkg>
<li><@link pkg/><#if renderHelper.hasChildren(pkg)><ul>
<#list renderHelper.sort(pkg.ESubpackages) as p><@tree p/></#list>
<#list renderHelper.classes(pkg) as c><li><@link c/><#if renderHelper.isAbstract(c)> (abstract)</#if>
<#if renderHelper.hasChildren(c)><ul><#list c.EAttributes + c.EReferences + c.EOperations + c.ETypeParameters as f><li>${f.name!}</li></#list></ul></#if></li>
</#list>
<#list renderHelper.dataTypes(pkg) as d><li><@link d/></li>
</#list>
<#list renderHelper.getDiagrams(pkg) as d><li><@link d/></li>
</#list>
</ul></#if></li>
</#macro>
<h1>${title}</h1>
<ul>
<#list object.rootPackages as p><@tree p/></#list>
</ul>
<h2>Diagrams</h2>
<ul>
<#list object.diagrams as d><li><@link d/></li>
</#list>
</ul>
