package response;

import java.util.Map;

/**
 * Base of the results parsed from the server's XML answers: the text of every element of the
 * answer, by element name, as StackXmlHandler collected it.
 */
public abstract class ResultBase {

	private Map<String, String> resultInfo;

	public Map<String, String> getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(Map<String, String> resultInfo) {
		this.resultInfo = resultInfo;
	}
}
