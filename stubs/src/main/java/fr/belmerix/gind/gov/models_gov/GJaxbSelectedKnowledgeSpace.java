// Stand-in for the models service's messages: the collaboration and knowledge space a request is for.
package fr.belmerix.gind.gov.models_gov;

public class GJaxbSelectedKnowledgeSpace {

	private String collaborationName;
	private String knowledgeName;

	public String getCollaborationName() {
		return collaborationName;
	}

	public void setCollaborationName(String collaborationName) {
		this.collaborationName = collaborationName;
	}

	public String getKnowledgeName() {
		return knowledgeName;
	}

	public void setKnowledgeName(String knowledgeName) {
		this.knowledgeName = knowledgeName;
	}
}
