<#macro link x><a href="${renderHelper.href(x)}">${x.name!}</a></#macro>
<#macro links list><#list list as x><@link x/><#sep>, </#list></#macro>
<#macro type e><#if e.EType??><@link e.EType/> [${renderHelper.bounds(e)}]</#if></#macro>
<h1>${object.name!}<#if renderHelper.isAbstract(object)> (abstract)</#if></h1>
<div>${renderHelper.getDoc(object)!}</div>
<p>Supertypes: <@links object.ESuperTypes/></p>
<p>Direct subtypes: <@links renderHelper.getSubTypes(object)/></p>
<p>All subtypes: <@links renderHelper.getAllSubTypes(object)/></p>
<p>Type parameters: <#list object.ETypeParameters as p>${p.name!}<#sep>, </#list></p>
<h2>Features</h2>
<ul>
<#list renderHelper.sort(object.EStructuralFeatures) as f><li>${f.name!}: <@type f/> ${renderHelper.getDoc(f)!}</li>
</#list>
</ul>
<h2>Operations</h2>
<ul>
<#list object.EOperations as o><li>${o.name!}(<#list o.EParameters as p>${p.name!}: <@type p/><#sep>, </#list>)<#if o.EType??>: <@type o/></#if> ${renderHelper.getDoc(o)!}</li>
</#list>
</ul>
<h2>Diagrams</h2>
<ul><#list renderHelper.getDiagrams(object) as d><li><@link d/></li></#list></ul>
