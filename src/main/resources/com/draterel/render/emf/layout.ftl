<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${title}</title></head>
<body>
<p><a href="${renderHelper.href(model)}">${title}</a></p>
${body}
<p>Generated ${renderHelper.generated}</p>
</body>
</html>
