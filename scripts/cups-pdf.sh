#!/usr/bin/env bash
# The printer that File > Plot prints to: a PDF printer of CUPS. Installs Debian's cups,
# printer-driver-cups-pdf and cups-bsd (Java hands its PostScript to /usr/bin/lpr) where they are
# missing, starts cupsd on this machine (no systemd: the daemon itself, listening on localhost:631,
# where Java's print service looks up the printers), adds the queue PDF (cups-pdf's backend) and
# makes it the default. cups-pdf writes each job as a PDF file in the folder of its config's Out
# line (/etc/cups/cups-pdf.conf; Debian's: ${HOME}/PDF of the user who prints, e.g. /root/PDF).
# Run as root from anywhere; safe to run again.
set -euo pipefail

if ! command -v cupsd >/dev/null 2>&1 || [ ! -x /usr/bin/lpr ] || [ ! -x /usr/lib/cups/backend/cups-pdf ]; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -qq
	apt-get install -y -qq -o DPkg::Lock::Timeout=300 cups cups-client cups-bsd printer-driver-cups-pdf >/dev/null
fi
if ! lpstat -r 2>/dev/null | grep -q 'is running'; then
	mkdir -p /run/cups
	cupsd
	for i in $(seq 1 30); do
		lpstat -r 2>/dev/null | grep -q 'is running' && break
		sleep 1
	done
fi
lpstat -r | grep -q 'is running'

if ! lpstat -v PDF >/dev/null 2>&1; then
	lpadmin -p PDF -E -v cups-pdf:/ -m "$(lpinfo -m | sed -n 's/^\(\S*CUPS-PDF_opt\.ppd\).*/\1/p' | head -1)"
fi
cupsenable PDF
cupsaccept PDF
lpadmin -d PDF
echo "CUPS: $(lpstat -d); PDF files go to $(sed -n 's/^Out\s\+//p' /etc/cups/cups-pdf.conf)"
