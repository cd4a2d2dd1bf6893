<#macro link x><a href="${renderHelper.href(x)}">${x.name!}</a></#macro>
<h1>${object.name!}</h1>
<#if object.element??><p>Shows <@link object.element/></p></#if>
<ul>
<#list renderHelper.getDiagramElements(object) as e><li><@link e/> ${renderHelper.firstSentence(e)}</li>
</#list>
</ul>
