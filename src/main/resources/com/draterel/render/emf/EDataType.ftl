<h1>${object.name!}</h1>
<p>${object.instanceClassName!}</p>
<div>${renderHelper.getDoc(object)!}</div>
<#if object.ELiterals??>
<h2>Literals</h2>
<ul>
<#list object.ELiterals as l><li>${l.name!} = ${l.value} ${renderHelper.getDoc(l)!}</li>
</#list>
</ul>
</#if>
