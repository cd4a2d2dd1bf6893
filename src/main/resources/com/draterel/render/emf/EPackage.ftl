<#macro link x><a href="${renderHelper.href(x)}">${x.name!}</a></#macro>
<h1>${object.name!}</h1>
<p>${object.nsURI!}</p>
<div>${renderHelper.getDoc(object)!}</div>
<h2>Subpackages</h2>
<ul><#list renderHelper.sort(object.ESubpackages) as p><li><@link p/></li></#list></ul>
<h2>Classes</h2>
<ul>
<#list renderHelper.classes(object) as c><li><@link c/><#if renderHelper.isAbstract(c)> (abstract)</#if> ${renderHelper.firstSentence(c)}</li>
</#list>
</ul>
<h2>Data types</h2>
<ul>
<#list renderHelper.dataTypes(object) as d><li><@link d/> ${renderHelper.firstSentence(d)}</li>
</#list>
</ul>
<h2>Diagrams</h2>
<ul><#list renderHelper.getDiagrams(object) as d><li><@link d/></li></#list></ul>
